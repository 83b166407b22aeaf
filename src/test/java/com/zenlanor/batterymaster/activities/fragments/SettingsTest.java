/*
 * Drives the settings screen reached from home's menu. It checks that each control updates its
 * image, the "settings" shared preferences and whatever depends on it: the ongoing notifications,
 * home's temperature card and a launcher shortcut broadcast. on() reads a switch's state from the
 * drawable its background was created from, and flip() clicks the switch and lets the main looper
 * run. Preference reads use the default opposite to the expected value, so a key that was never
 * written fails the assertion instead of passing on its default.
 */
package com.zenlanor.batterymaster.activities.fragments;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.view.View;

import com.zenlanor.batterymaster.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends ScreenTestCase {

    private SharedPreferences prefs() {
        return app().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static boolean on(View screen, int id) {
        int image = shadowOf(screen.findViewById(id).getBackground()).getCreatedFromResId();
        // Any background other than the two switch images fails here, so a switch that lost its
        // image cannot read as off.
        assertTrue(image == R.drawable.setting_open || image == R.drawable.setting_close);
        return image == R.drawable.setting_open;
    }

    private void flip(View screen, int id) {
        screen.findViewById(id).performClick();
        // The idle lets work posted by the click, such as notification updates, run before the
        // next check.
        idle(100);
    }

    @Test
    public void switchesFlipTheirSettingAndImageAndTheirNotifications() {
        battery(50, 315, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
        View screen = settings();
        assertTrue(on(screen, R.id.setting_notification_toggle_btn) && on(screen, R.id.setting_cool_down_btn));

        flip(screen, R.id.setting_notification_toggle_btn);
        flip(screen, R.id.setting_cool_down_btn);
        flip(screen, R.id.setting_draning_apps_btn);
        assertFalse(on(screen, R.id.setting_notification_toggle_btn) || on(screen, R.id.setting_cool_down_btn)
                || on(screen, R.id.setting_draning_apps_btn));
        assertFalse(prefs().getBoolean("notification_toggle_enabled", true) || prefs().getBoolean("cool_down_reminder_enabled", true)
                || prefs().getBoolean("draining_apps_reminder_enabled", true));
        // Turning the switches off cancels the two notifications they control.
        assertNull(notifications().getNotification(R.id.notification_toggle));
        assertNull(notifications().getNotification(R.id.notification_cool_down));

        flip(screen, R.id.setting_notification_toggle_btn);
        flip(screen, R.id.setting_cool_down_btn);
        assertTrue(on(screen, R.id.setting_notification_toggle_btn) && on(screen, R.id.setting_cool_down_btn));
        assertTrue(prefs().getBoolean("notification_toggle_enabled", false) && prefs().getBoolean("cool_down_reminder_enabled", false));
        // Two notifications again: the toggle one and the cool-down one, turned back on above.
        assertEquals(2, notifications().size());
    }

    @Test
    public void chargeMasterTurnsOnAtOnceAndOffOnlyThroughItsConfirmDialog() {
        View screen = settings();
        flip(screen, R.id.setting_charge_master_btn);
        // Turning Charge Master on needs no confirmation. Turning it off opens a dialog, and its
        // Cancel leaves both the image and the preference on.
        assertTrue(on(screen, R.id.setting_charge_master_btn) && prefs().getBoolean("charge_master_enabled", false));

        flip(screen, R.id.setting_charge_master_btn);
        click(dialog(), "Cancel");
        assertTrue(on(screen, R.id.setting_charge_master_btn) && prefs().getBoolean("charge_master_enabled", false));

        flip(screen, R.id.setting_charge_master_btn);
        click(dialog(), "Turn off Charge Master");
        assertFalse(on(screen, R.id.setting_charge_master_btn) || prefs().getBoolean("charge_master_enabled", true));
    }

    @Test
    public void lowPowerSwitchEnablesThePercentRowWhoseChoiceIsShownAndStored() {
        View screen = settings();
        View percentRow = screen.findViewById(R.id.setting_power_percent_ll);
        flip(screen, R.id.setting_low_power_btn);
        // With the low-power reminder off, the percent row stops taking clicks.
        assertFalse(on(screen, R.id.setting_low_power_btn) || percentRow.isClickable());
        assertFalse(prefs().getBoolean("low_power_reminder_enabled", true));

        flip(screen, R.id.setting_low_power_btn);
        assertTrue(percentRow.isClickable());
        percentRow.performClick();
        click(dialog(), "15%");
        assertEquals("15%", text(screen, R.id.setting_power_percent_percent));
        // The chosen label "15%" is stored as the int 15.
        assertEquals(15, prefs().getInt("low_power_reminder_percent", 0));
    }

    @Test
    public void temperatureUnitIsStoredAndHomeAndTheNotificationFollow() {
        battery(50, 315, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
        View screen = settings();
        assertEquals("\u2103", text(screen, R.id.setting_temperature_value));

        screen.findViewById(R.id.setting_temperature_ll).performClick();
        click(dialog(), "\u2109");
        idle(100);
        assertEquals("\u2109", text(screen, R.id.setting_temperature_value));
        // Fahrenheit is stored as 1; reading with a default of 0 proves the value was written.
        assertEquals(1, prefs().getInt("temperature_format", 0));
        // 88.7℉ equals 31.5℃ converted by × 9/5 + 32.
        assertEquals("88.7\u2109", text(activity.findViewById(R.id.home_cardlist), R.id.temperature));
        Notification coolDown = notifications().getNotification(R.id.notification_cool_down);
        // The notification's RemoteViews are inflated with apply() so their text can be read like
        // any other view.
        assertEquals("88.7\u2109", text(coolDown.contentView.apply(app(), null), R.id.temperature));
    }

    @Test
    public void shortcutRowSendsInstallShortcutAndShowsTheToast() {
        View screen = settings();
        screen.findViewById(R.id.setting_save_power_shortcut_ll).performClick();

        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Takes the most recent broadcast, which is the one the row's click sent.
        Intent shortcut = sent.get(sent.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        assertEquals("Save Power", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertEquals("Save Power shortcut added to the home screen", ShadowToast.getTextOfLatestToast());
    }
}
