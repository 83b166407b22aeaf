/*
 * Each getter reads one platform setting or manager state and each setter writes it, with no
 * caching. A value read back is whatever the system holds at that moment. Settings.System values
 * are stored as ints, with on and off flags kept as 1 and 0.
 */
package com.zenlanor.batterymaster.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Reads and writes the device settings that the saver modes change, on the platform's own
 * settings and managers. Brightness is 0..255 and the screen timeout is in milliseconds.
 */
public class DeviceUtil {
    private static final String TAG = "DeviceUtil";
    private static final String MOBILE_DATA = "mobile_data";

    private static ContentResolver resolver(Context context) {
        return context.getContentResolver();
    }

    public static int getSystemScreenBrightness(Context context) {
        // 255, full brightness, is returned when the setting has never been written.
        return Settings.System.getInt(resolver(context), Settings.System.SCREEN_BRIGHTNESS, 255);
    }

    public static void setSystemScreenBrightness(Context context, int brightness) {
        // Writing Settings.System values needs the permission to modify system settings, and
        // nothing in this class checks for it.
        Settings.System.putInt(resolver(context), Settings.System.SCREEN_BRIGHTNESS, brightness);
    }

    public static boolean isAutoBrightness(Context context) {
        // An unset mode counts as manual, so this returns false.
        return Settings.System.getInt(resolver(context), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
    }

    public static void startAutoBrightness(Context context) {
        Settings.System.putInt(resolver(context), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
    }

    public static void stopAutoBrightness(Context context) {
        Settings.System.putInt(resolver(context), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

    public static int getScreenOffTime(Context context) {
        // 30000 ms, that is 30 seconds, is the fallback when no timeout is stored.
        return Settings.System.getInt(resolver(context), Settings.System.SCREEN_OFF_TIMEOUT, 30000);
    }

    public static void setScreenOffTime(Context context, int millis) {
        Settings.System.putInt(resolver(context), Settings.System.SCREEN_OFF_TIMEOUT, millis);
    }

    public static boolean isVibrateEnabled(Context context) {
        // Only the value 1 counts as on. A missing setting reads as 0, which is off.
        return Settings.System.getInt(resolver(context), Settings.System.VIBRATE_WHEN_RINGING, 0) == 1;
    }

    public static void setVibrateEnabled(Context context, boolean enabled) {
        Settings.System.putInt(resolver(context), Settings.System.VIBRATE_WHEN_RINGING, enabled ? 1 : 0);
    }

    public static boolean isHapticFeedbackEnabled(Context context) {
        return Settings.System.getInt(resolver(context), Settings.System.HAPTIC_FEEDBACK_ENABLED, 0) == 1;
    }

    public static void setHapticFeedbackEnabled(Context context, boolean enabled) {
        Settings.System.putInt(resolver(context), Settings.System.HAPTIC_FEEDBACK_ENABLED, enabled ? 1 : 0);
    }

    private static WifiManager wifi(Context context) {
        // The WifiManager is fetched from the application context, so it is not tied to an
        // activity's lifetime.
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static boolean isWiFiEnabled(Context context) {
        return wifi(context).isWifiEnabled();
    }

    public static void setWifiEnabled(Context context, boolean enabled) {
        wifi(context).setWifiEnabled(enabled);
    }

    public static boolean isMobileDataEnabled(Context context) {
        // From API 26 the telephony manager answers. Before that, the global mobile_data setting
        // is read, and a missing value counts as on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).isDataEnabled();
        }
        return Settings.Global.getInt(resolver(context), MOBILE_DATA, 1) == 1;
    }

    /**
     * Needs the system's phone permission on most devices; without it the setting stays as it is.
     */
    public static void setMobileDataEnabled(Context context, boolean enabled) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDataEnabled(enabled);
            } else {
                Settings.Global.putInt(resolver(context), MOBILE_DATA, enabled ? 1 : 0);
            }
        } catch (SecurityException e) {
            LogUtil.e(TAG, e.toString());
        }
    }

    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null on a device without Bluetooth, which reads as off here
        // and makes the setter do nothing.
        return adapter != null && adapter.isEnabled();
    }

    public static void setBluetoothEnabled(boolean enabled) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            if (enabled) {
                adapter.enable();
            } else {
                adapter.disable();
            }
        }
    }

    public static boolean isAutoSyncEnabled() {
        // This is the master sync switch for all accounts, so no context is needed.
        return ContentResolver.getMasterSyncAutomatically();
    }

    public static void setAutoSyncEnabled(boolean enabled) {
        ContentResolver.setMasterSyncAutomatically(enabled);
    }
}
