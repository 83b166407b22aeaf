/*
 * Covers the charging panel. A screen-on broadcast starts ChargingActivity only when Charge Master
 * is enabled and the battery is charging. The panel then follows battery broadcasts until
 * unplugging, turning the screen off or a completed slide closes it. screenOn() checks the start
 * request and builds the activity from that intent, because the shadow application only records
 * starts. started() takes the next recorded start and consumes it, so a later null means nothing
 * else was started. An activity start made while the keyguard restricts input is held back and
 * replayed once after the user unlocks.
 */
package com.zenlanor.batterymaster.charging;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zenlanor.batterymaster.AppTestCase;
import com.zenlanor.batterymaster.R;
import com.zenlanor.batterymaster.preference.SettingPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChargingPanelTest extends AppTestCase {

    private static final int CHARGING = BatteryManager.BATTERY_STATUS_CHARGING;
    private static final int AC = BatteryManager.BATTERY_PLUGGED_AC;

    @Test
    public void screenOnWhileChargingShowsLevelAndTimeToFullUntilUnpluggedAndItsSettingsTurnItOff() {
        SettingPreference.getInstance().setChargeMasterEnabled(true);
        battery(45, 300, CHARGING, AC);

        ChargingActivity panel = screenOn();
        assertEquals("45", text(panel, R.id.battery_percent));
        // Both expected times match two minutes per missing percent: 55 × 2 = 110 min, shown as 1h
        // 50min, and 20 × 2 = 40min.
        assertEquals("1h 50min", text(panel, R.id.charging_time_left_tv));
        assertFalse(text(panel, R.id.date_hour).isEmpty());
        battery(80, 300, CHARGING, AC);
        assertEquals("80", text(panel, R.id.battery_percent));
        assertEquals("40min", text(panel, R.id.charging_time_left_tv));

        panel.findViewById(R.id.iv_settings).performClick();
        panel.findViewById(R.id.tv_settings).performClick();
        // The settings icon and then its settings entry lead to a dialog whose disable button
        // clears Charge Master.
        ShadowDialog.getLatestDialog().findViewById(R.id.smart_locker_disable).performClick();
        assertFalse(SettingPreference.getInstance().getChargeMasterEnabled());

        battery(80, 300, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
        // A discharging broadcast counts as unplugging and finishes the panel.
        assertTrue(panel.isFinishing());
    }

    @Test
    public void noPanelWhenChargeMasterIsOffOrNotCharging() {
        battery(45, 300, CHARGING, AC);
        // Charge Master starts off here, so no panel appears even while charging.
        screen(Intent.ACTION_SCREEN_ON);
        assertNull(started());

        SettingPreference.getInstance().setChargeMasterEnabled(true);
        battery(45, 300, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
        screen(Intent.ACTION_SCREEN_ON);
        assertNull(started());
    }

    @Test
    public void screenOffAndACompletedSlideClosePanel() {
        SettingPreference.getInstance().setChargeMasterEnabled(true);
        battery(45, 300, CHARGING, AC);

        ChargingActivity panel = screenOn();
        screen(Intent.ACTION_SCREEN_OFF);
        assertTrue(panel.isFinishing());

        panel = screenOn();
        View slider = panel.findViewById(R.id.cdl_finish);
        float y = slider.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves of width/15 each carry the finger from x=10 to 10 plus two thirds of the
            // width, where the up event lands, so the slide counts as completed.
            slider.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, 10 + i * slider.getWidth() / 15f, y, 0));
        }
        slider.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_UP, 10 + slider.getWidth() * 2 / 3f, y, 0));
        // The panel does not finish on release but after a short delay, which the idle lets pass.
        assertFalse(panel.isFinishing());
        idle(1000);
        assertTrue(panel.isFinishing());
    }

    @Test
    public void launchUnderTheKeyguardIsReplayedOnceAfterUnlock() {
        SettingPreference.getInstance().setChargeMasterEnabled(true);
        battery(45, 300, CHARGING, AC);
        ChargingActivity panel = screenOn();
        KeyguardManager keyguard = (KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE);
        // Makes the keyguard count as locked when the panel checks whether it may start an
        // activity.
        shadowOf(keyguard).setinRestrictedInputMode(true);

        Uri page = Uri.parse("https://example.com/page");
        panel.startActivity(new Intent(Intent.ACTION_VIEW, page));
        // The start is held back instead of being sent, and the panel finishes itself.
        assertNull(shadowOf(panel).getNextStartedActivity());
        assertTrue(panel.isFinishing());

        shadowOf(keyguard).setinRestrictedInputMode(false);
        app().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idle(100);
        // After unlock the held intent is started from the application, so it appears in the
        // application's record rather than the panel's.
        Intent replayed = started();
        assertEquals(Intent.ACTION_VIEW, replayed.getAction());
        assertEquals(page, replayed.getData());
        app().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idle(100);
        // A second unlock finds nothing left to replay.
        assertNull(started());
    }

    private ChargingActivity screenOn() {
        screen(Intent.ACTION_SCREEN_ON);
        Intent intent = started();
        assertEquals(ChargingActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume, so the panel has registered and shown its views
        // before the checks.
        ChargingActivity panel = Robolectric.buildActivity(ChargingActivity.class, intent).setup().get();
        idle(100);
        return panel;
    }

    private void screen(String action) {
        app().sendBroadcast(new Intent(action));
        // Running the main looper ensures the broadcast's receivers have run before the caller
        // checks.
        idle(100);
    }

    private static Intent started() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf(app).getNextStartedActivity();
    }

    private static String text(ChargingActivity panel, int id) {
        return ((TextView) panel.findViewById(id)).getText().toString();
    }
}
