/*
 * Checks the ongoing battery notification. The first battery broadcast posts it with level,
 * temperature and a time estimate. The estimate's title and time change with the charging status,
 * and the temperature follows the chosen unit. A tap on the body opens BatteryActivity's home
 * page; a tap on optimize opens it with auto-optimize.
 */
package com.zenlanor.batterymaster.notification;

import android.app.Notification;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;

import com.zenlanor.batterymaster.AppTestCase;
import com.zenlanor.batterymaster.R;
import com.zenlanor.batterymaster.activities.BatteryActivity;
import com.zenlanor.batterymaster.preference.SettingPreference;

import org.junit.Test;

import static com.zenlanor.batterymaster.notification.Posted.content;
import static com.zenlanor.batterymaster.notification.Posted.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ToggleNotificationTest extends AppTestCase {

    @Test
    public void firstBatteryBroadcastPostsItAndItsTapsOpenHomeOrOptimize() {
        // Nothing is posted before any battery broadcast arrives.
        assertNull(Posted.notification(R.id.notification_toggle));

        battery(50, 315, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);

        Notification notification = Posted.notification(R.id.notification_toggle);
        // The ongoing flag keeps the notification in place against a swipe.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        View content = content(R.id.notification_toggle);
        assertEquals("50%", text(content, R.id.battery_level));
        // 315 tenths of a degree is shown with one decimal, as 31.5℃.
        assertEquals("31.5℃", text(content, R.id.battery_temperature));
        assertEquals("Battery time left", text(content, R.id.charging_title));
        // At 50% and discharging, the time left shows as 02 hours 52 minutes, with both fields
        // zero-padded to two digits.
        assertEquals("02", text(content, R.id.charging_hour));
        assertEquals("52", text(content, R.id.charging_minute));

        // A click on the content root counts as a tap on the notification body.
        Intent body = tap(content);
        assertEquals(BatteryActivity.class.getName(), body.getComponent().getClassName());
        // The home page extra tells this tap apart from the optimize tap below, which carries
        // auto_optmize instead.
        assertTrue(body.getBooleanExtra("to_homepage", false));
        Intent optimize = tap(content.findViewById(R.id.optimize));
        assertEquals(BatteryActivity.class.getName(), optimize.getComponent().getClassName());
        assertTrue(optimize.getBooleanExtra("auto_optmize", false));
    }

    @Test
    public void whileChargingItShowsTimeToFullAndTheChosenUnit() {
        // Format 1 selects Fahrenheit: 31.5℃ × 9/5 + 32 = 88.7℉.
        SettingPreference.getInstance().setTemperatureFormat(1);

        battery(40, 315, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC);

        View content = content(R.id.notification_toggle);
        assertEquals("Time to full charge", text(content, R.id.charging_title));
        assertEquals("00", text(content, R.id.charging_hour));
        // At 40% while charging on AC, the estimate is time to full, 00 hours 24 minutes.
        assertEquals("24", text(content, R.id.charging_minute));
        assertEquals("88.7℉", text(content, R.id.battery_temperature));
    }
}
