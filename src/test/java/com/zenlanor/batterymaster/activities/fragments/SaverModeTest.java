/*
 * Tests the saver-mode list on home's first tab. Tapping a mode opens a dialog that previews its
 * values and marks in red those it would change. Apply writes the values to system settings,
 * radios and sync, and moves the star to that mode. deviceSettings sets a known starting state,
 * and device() reads it back as one line, with -1 for any missing setting. The Default mode
 * restores what the device had when the list was first shown, so deviceSettings must run before
 * homeTab. Without the write-settings permission, a tap sends the user to the system screen that
 * grants it.
 */
package com.zenlanor.batterymaster.activities.fragments;

import android.app.AppOpsManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlanor.batterymaster.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SaverModeTest extends ScreenTestCase {

    /** The device before any mode: brightness 200 set by hand, 60 s timeout, everything on. */
    private void deviceSettings() {
        ContentResolver resolver = app().getContentResolver();
        // Manual mode matters: device() reports it as "auto 0", and the General mode later
        // switches it to 1.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 200);
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 60000);
        Settings.System.putInt(resolver, Settings.System.VIBRATE_WHEN_RINGING, 1);
        Settings.System.putInt(resolver, Settings.System.HAPTIC_FEEDBACK_ENABLED, 1);
        ((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDataEnabled(true);
        BluetoothAdapter.getDefaultAdapter().enable();
        ContentResolver.setMasterSyncAutomatically(true);
    }

    /** The device's settings that the modes change, in one line. */
    private String device() {
        ContentResolver resolver = app().getContentResolver();
        return Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, -1)
                + " auto " + Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, -1)
                + " " + Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, -1)
                + " vibrate " + Settings.System.getInt(resolver, Settings.System.VIBRATE_WHEN_RINGING, -1)
                + " haptic " + Settings.System.getInt(resolver, Settings.System.HAPTIC_FEEDBACK_ENABLED, -1)
                + " wifi " + ((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).isWifiEnabled()
                + " data " + ((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).isDataEnabled()
                + " bluetooth " + BluetoothAdapter.getDefaultAdapter().isEnabled()
                + " sync " + ContentResolver.getMasterSyncAutomatically();
    }

    private void writeSettings(int mode) {
        AppOpsManager ops = (AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE);
        // The shadow AppOpsManager decides whether the app may write system settings; MODE_ERRORED
        // in the permission test makes that check fail.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app().getPackageName(), mode);
    }

    private static void tap(ListView list, int position) {
        // The position is also passed as the row id, so the list's click listener sees a matching
        // position and id.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    private void apply(View dialog) {
        click(dialog, "Apply");
        idle(100);
    }

    /** The modes in order, the current one marked with a star. */
    private static String modes(ListView list) {
        StringBuilder modes = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView mark = list.getChildAt(i).findViewById(R.id.saver_mode_selecte);
            // The current mode is read from the drawable the radio image was created from, since
            // the image view holds no checked state.
            boolean current = shadowOf(mark.getDrawable()).getCreatedFromResId() == R.drawable.setting_radio_selected;
            modes.append(text(list.getChildAt(i), R.id.saver_mode_title)).append(current ? "* " : " ");
        }
        return modes.toString().trim();
    }

    /** A dialog row's text, with "!" when it is red: the mode would change it. */
    private String row(View dialog, int id) {
        TextView row = dialog.findViewById(id);
        boolean red = row.getCurrentTextColor() == app().getResources().getColor(R.color.saver_mode_dialog_red_color);
        return row.getText() + (red ? "!" : "");
    }

    @Test
    public void applyingAModeChangesTheDeviceSettingsAndMarksItCurrent() {
        deviceSettings();
        ListView list = homeTab(0).findViewById(R.id.mode_list);
        assertEquals("Prolong General Sleep Default*", modes(list));

        tap(list, 0);
        View dialog = dialog();
        assertEquals("Prolong", text(dialog, R.id.title));
        // Brightness and timeout are red because they differ from the 200 and 60 s set by
        // deviceSettings.
        assertEquals("10%! 15s! Will be off! Will be off!", row(dialog, R.id.brightness_value) + " " + row(dialog, R.id.timeout_value)
                + " " + row(dialog, R.id.wifi_value) + " " + row(dialog, R.id.mobile_data_value));
        apply(dialog);

        // The stored brightness of 25 matches 10% of the 0–255 range with the fraction dropped.
        // Bluetooth and sync are also turned off, although the dialog rows checked above do not
        // include them.
        assertEquals("25 auto 0 15000 vibrate 0 haptic 0 wifi false data false bluetooth false sync false", device());
        assertEquals("Prolong* General Sleep Default", modes(list));
    }

    @Test
    public void withoutPermissionATapOpensTheWriteSettingsScreen() {
        writeSettings(AppOpsManager.MODE_ERRORED);
        ListView list = homeTab(0).findViewById(R.id.mode_list);

        tap(list, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, intent.getAction());
        // The data URI names this package, so the system screen opens on the app's own entry.
        assertEquals("package:" + app().getPackageName(), intent.getDataString());
    }

    @Test
    public void defaultRestoresTheSettingsSavedOnTheFirstVisit() {
        deviceSettings();
        // Taken before the list is first shown, so it equals what Default is expected to restore.
        String before = device();
        ListView list = homeTab(0).findViewById(R.id.mode_list);
        tap(list, 1);
        apply(dialog());
        // General keeps brightness at 200 but turns automatic brightness on and sets a 30 s
        // timeout.
        assertEquals("200 auto 1 30000 vibrate 0 haptic 0 wifi false data false bluetooth false sync false", device());

        tap(list, 3);
        View dialog = dialog();
        // Default's preview shows the saved state: 78% matches 200 of 255, and the 60 s timeout
        // and bluetooth differ from General's, so they are red.
        assertEquals("78%! 60s! Will be on!", row(dialog, R.id.brightness_value) + " " + row(dialog, R.id.timeout_value)
                + " " + row(dialog, R.id.bluetooth_value));
        apply(dialog);
        assertEquals(before, device());
        assertEquals("Prolong General Sleep Default*", modes(list));
    }
}
