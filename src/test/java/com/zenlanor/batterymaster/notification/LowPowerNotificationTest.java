/*
 * Checks the low-power reminder by feeding battery broadcasts and reading the posted notification.
 * It is posted when a discharging battery reaches 30%, cancelled one point above that, and its tap
 * opens BatteryActivity. It stays away while the reminder setting is off, at 29%, and when the
 * user plugs in at 30% after dismissing it.
 */
package com.zenlanor.batterymaster.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.zenlanor.batterymaster.AppTestCase;
import com.zenlanor.batterymaster.R;
import com.zenlanor.batterymaster.activities.BatteryActivity;
import com.zenlanor.batterymaster.preference.SettingPreference;

import org.junit.Test;

import static com.zenlanor.batterymaster.notification.Posted.content;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class LowPowerNotificationTest extends AppTestCase {

    /**
     * In battery(...) the second argument is the temperature in tenths of a degree and the last is
     * the plug type, with 0 meaning unplugged.
     */
    private static final int DISCHARGING = BatteryManager.BATTERY_STATUS_DISCHARGING;

    @Test
    public void postedAtTheSetPercentCancelledAboveAndItsTapOptimizes() throws Exception {
        battery(30, 300, DISCHARGING, 0);

        Notification notification = Posted.notification(R.id.notification_low_power);
        // The percent is rendered with a leading space.
        assertEquals(" 30%", text(content(R.id.notification_low_power), R.id.percent));

        // Rising to 31%, one point above 30, cancels the notification.
        battery(31, 300, DISCHARGING, 0);
        assertNull(Posted.notification(R.id.notification_low_power));

        // The intent kept from before the cancel still starts the activity once the notification
        // is gone.
        notification.contentIntent.send();
        Intent started = Posted.started();
        assertEquals(BatteryActivity.class.getName(), started.getComponent().getClassName());
        final BatteryActivity activity = launch(started).get();
        // Waits until the launched activity has built its layout, shown by its backToHome view
        // existing.
        waitFor(() -> activity.findViewById(R.id.backToHome) != null);
    }

    @Test
    public void notPostedAgainWithinTheHourWhenPluggedInAtThePercent() {
        battery(30, 300, DISCHARGING, 0);
        assertNotNull(Posted.notification(R.id.notification_low_power));
        // The user swipes it away, then plugs in while still at 30%.
        ((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(R.id.notification_low_power);
        // The level stays at 30% but the status changes to charging on AC; the reminder must not
        // come back.
        battery(30, 300, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC);
        assertNull(Posted.notification(R.id.notification_low_power));
    }

    @Test
    public void notPostedWhileTheReminderIsOffNorAtALevelBelowThePercent() {
        SettingPreference.getInstance().setLowPowerReminderEnabled(false);
        battery(30, 300, DISCHARGING, 0);
        assertNull(Posted.notification(R.id.notification_low_power));

        SettingPreference.getInstance().setLowPowerReminderEnabled(true);
        // At 29% nothing is posted; the next broadcast, at exactly 30%, posts it.
        battery(29, 300, DISCHARGING, 0);
        assertNull(Posted.notification(R.id.notification_low_power));
        battery(30, 300, DISCHARGING, 0);
        assertNotNull(Posted.notification(R.id.notification_low_power));
    }
}
