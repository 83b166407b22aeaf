/*
 * Checks the ongoing cool-down notification: it shows the battery temperature, and tapping it
 * opens BatteryActivity with a request for an automatic cool down. Turning the reminder off in
 * settings removes the notification, and the next battery broadcast does not post it again while
 * the toggle notification stays.
 */
package com.zenlanor.batterymaster.notification;

import android.app.Notification;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlanor.batterymaster.AppTestCase;
import com.zenlanor.batterymaster.R;
import com.zenlanor.batterymaster.activities.BatteryActivity;

import org.junit.Test;

import static com.zenlanor.batterymaster.notification.Posted.content;
import static com.zenlanor.batterymaster.notification.Posted.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CoolDownNotificationTest extends AppTestCase {

    private static final int DISCHARGING = BatteryManager.BATTERY_STATUS_DISCHARGING;

    @Test
    public void ongoingWithTheTemperatureAndItsTapOpensRapidCool() {
        battery(60, 384, DISCHARGING, 0);

        Notification notification = Posted.notification(R.id.notification_cool_down);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        View content = content(R.id.notification_cool_down);
        // The 384 given to battery() is shown with one decimal as 38.4℃.
        assertEquals("38.4℃", text(content, R.id.temperature));
        Intent started = tap(content);
        assertEquals(BatteryActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("auto_cool_down", false));
    }

    @Test
    public void reminderTurnedOffInSettingsStaysOffOnTheNextBatteryBroadcast() {
        battery(60, 384, DISCHARGING, 0);
        BatteryActivity activity = launch().get();
        activity.findViewById(R.id.menu).performClick();
        idle(500);
        assertTrue(click(activity.getWindow().getDecorView(), "Settings"));
        idle(1000);

        activity.findViewById(R.id.setting_cool_down_btn).performClick();
        assertNull(Posted.notification(R.id.notification_cool_down));

        // A new level sends a fresh battery broadcast, so a repost of the notification would show
        // up here.
        battery(59, 384, DISCHARGING, 0);
        assertNull(Posted.notification(R.id.notification_cool_down));
        assertNotNull(Posted.notification(R.id.notification_toggle));
    }

    /**
     * Searches depth first for the first shown TextView whose text matches exactly, skipping
     * hidden views so an off-screen copy of a label is never clicked. It returns whether a click
     * happened, which lets the caller assert that the Settings item was found.
     */
    private static boolean click(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
