/*
 * Wraps one private preferences file named "pref" behind a lazily created, process-wide singleton.
 * It exposes typed getters and setters for app flags, extend-time counters, the current saver mode
 * id and the saved Default saver preset. Every setter writes a single key through apply(), which
 * updates memory at once and persists asynchronously. Most getters supply a fixed fallback when a
 * key is absent, but the Default-preset getters other than haptic feedback fall back to a live
 * DeviceUtil reading, so their result follows the device until a value is stored. The application
 * singleton must exist when getInstance is first called.
 */
package com.zenlanor.batterymaster.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenlanor.batterymaster.CBMasterApplication;

/**
 * 基于SharedPreferences的工具类
 * <p>
 * 单例模式
 */
public class SharedPreferencesUtils {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile SharedPreferencesUtils sInstance;
    private SharedPreferences mPrefs;

    private SharedPreferencesUtils() {
        mPrefs = CBMasterApplication.getInstance().getSharedPreferences(
                "pref", Context.MODE_PRIVATE);
    }

    public static SharedPreferencesUtils getInstance() {
        // The unsynchronized first check keeps the common path free of locking; the second check
        // inside the lock stops two racing threads from both creating an instance.
        if (sInstance == null) {
            synchronized (SharedPreferencesUtils.class) {
                if (sInstance == null)
                    sInstance = new SharedPreferencesUtils();
            }
        }

        return sInstance;
    }

    // 偏好设置的键名
    private static class Name {
        /**
         * These strings are the keys stored in the file; renaming one leaves any value saved under
         * the old key unread.
         */
        private final static String KEY_IS_NEW_USER = "key_is_new_user";
        private final static String AUTO_SHOW_RATE_US = "auto_show_rateus";
        private final static String SAVE_POWER_SHORTCUT_CREATED = "save_power_shortcut_created";
        private final static String ENERGY_SAVING_SHORTCUT_CREATED = "energy_saving_short_created";
        private final static String EXTEND_TIME = "extend_time";
        private final static String ALL_EXTEND_TIME = "all_extend_time";
        private final static String DEFAULT_MODE_SAVED = "default_mode_saved";
        private final static String CURRENT_SAVER_MODE = "current_saver_mode";
        //是否自动创建省电快捷方式
        private final static String AUTO_CREATE_SAVE_POWER_SHORTCUT_ENABLED = "auto_create_save_power_shortcut_enabled";

        private final static String DEFAULT_AUTO_SCREEN_BRIGHTNESS = "default_auto_screen_brightness";
        private final static String DEFAULT_SCREEN_BRIGHTNESS = "default_screen_brightness";
        private final static String DEFAULT_SCREEN_TIMEOUT = "default_screen_timeout";
        private final static String DEFAULT_VIBRATE = "default_vibrate";
        private final static String DEFAULT_WIFI = "default_wifi";
        private final static String DEFAULT_MOBILE_DATA = "default_mobile_data";
        private final static String DEFAULT_BLUETOOTH = "default_bluetooth";
        private final static String DEFAULT_AUTO_SYNC = "default_auto_sync";
        private final static String DEFAULT_HAPTIC_FEEDBACK = "default_haptic_feedback";
    }

    /**
     * Each call opens its own editor and applies one key, so a series of setter calls produces
     * separate asynchronous writes rather than one batch.
     */
    private void putBoolean(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).apply();
    }

    private void putInt(String key, int value) {
        mPrefs.edit().putInt(key, value).apply();
    }

    private void putString(String key, String value) {
        mPrefs.edit().putString(key, value).apply();
    }

    /***
     * 设置是否为新用户
     */
    public void setUserStatus(boolean isNewUser) {
        putBoolean(Name.KEY_IS_NEW_USER, isNewUser);
    }

    /***
     * 读取是否为新用户
     */
    public boolean getUserStatus() {
        // Defaults to true, so a fresh install reads as a new user until setUserStatus(false) is
        // called.
        return mPrefs.getBoolean(Name.KEY_IS_NEW_USER, true);
    }

    public int getExtendTime() {
        // Stored under its own key, separate from ALL_EXTEND_TIME; setExtendTime does not feed the
        // running total.
        return mPrefs.getInt(Name.EXTEND_TIME, 0);
    }

    public void setExtendTime(int time) {
        putInt(Name.EXTEND_TIME, time);
    }

    /**
     * Adds to the stored total and returns the new sum; for example, a total of 30 plus 15 stores
     * and returns 45. A sum beyond Integer.MAX_VALUE wraps to a negative number.
     */
    public int addExtendTime(int extendTime) {
        int newTime = getAllExtendTime() + extendTime;
        putInt(Name.ALL_EXTEND_TIME, newTime);
        return newTime;
    }

    public int getAllExtendTime() {
        return mPrefs.getInt(Name.ALL_EXTEND_TIME, 0);
    }

    public boolean getSavePowerShortcutCreated() {
        return mPrefs.getBoolean(Name.SAVE_POWER_SHORTCUT_CREATED, false);
    }

    /**
     * 设置 省电快捷方式 是否被创建过
     */
    public void setSavePowerShortcutCreated(boolean created) {
        putBoolean(Name.SAVE_POWER_SHORTCUT_CREATED, created);
    }

    /**
     * 设置省电快捷方式是否已被创建
     */
    public void setEnergySavingShortcutCreated(boolean created){
        putBoolean(Name.ENERGY_SAVING_SHORTCUT_CREATED,created);
    }

    /**
     * 是否省电快捷方式创建
     */
    public boolean getEnergySavingShortcutCreated(){
        return mPrefs.getBoolean(Name.ENERGY_SAVING_SHORTCUT_CREATED,false);
    }

    public boolean getAutoShowRateUs() {
        // False until set, so automatic showing stays off unless something enables it; the rating
        // button in RateUsUtil sets it back to false.
        return mPrefs.getBoolean(Name.AUTO_SHOW_RATE_US, false);
    }

    public void setAutoShowRateUs(boolean auto) {
        putBoolean(Name.AUTO_SHOW_RATE_US, auto);
    }

    public boolean getDefaultModeSaved() {
        return mPrefs.getBoolean(Name.DEFAULT_MODE_SAVED, false);
    }

    public void setDefaultModeSaved(boolean saved) {
        putBoolean(Name.DEFAULT_MODE_SAVED, saved);
    }

    public String getCurrentSaverMode() {
        // Falls back to "Default", the id of the preset that SaverModeUtil builds from the saved
        // device defaults.
        return mPrefs.getString(Name.CURRENT_SAVER_MODE, "Default");
    }

    public void setCurrentSaverMode(String id) {
        putString(Name.CURRENT_SAVER_MODE, id);
    }

    public boolean getAutoCreateSavePowerShortcutEnabled() {
        // Defaults to true, unlike the shortcut-created flags, which default to false.
        return mPrefs.getBoolean(Name.AUTO_CREATE_SAVE_POWER_SHORTCUT_ENABLED, true);
    }

    public void setAutoCreateSavePowerShortcutEnabled(boolean enabled) {
        putBoolean(Name.AUTO_CREATE_SAVE_POWER_SHORTCUT_ENABLED, enabled);
    }

    public boolean getDefaultAutoScreenBrightness() {
        // The DeviceUtil reading is taken on every call, even when a stored value exists, because
        // the fallback has to be computed before getBoolean looks up the key.
        boolean defaultValue = DeviceUtil.isAutoBrightness(CBMasterApplication.getInstance());
        return mPrefs.getBoolean(Name.DEFAULT_AUTO_SCREEN_BRIGHTNESS, defaultValue);
    }

    public void setDefaultAutoScreenBrightness(boolean value) {
        putBoolean(Name.DEFAULT_AUTO_SCREEN_BRIGHTNESS, value);
    }


    public int getDefaultScreenBrightness() {
        // saveCurrentAsDefault stores the same DeviceUtil reading that serves as the fallback
        // here, so the stored and fallback values come from one source.
        int defaultValue = DeviceUtil.getSystemScreenBrightness(CBMasterApplication.getInstance());
        return mPrefs.getInt(Name.DEFAULT_SCREEN_BRIGHTNESS, defaultValue);
    }

    public void setDefaultScreenBrightness(int value) {
        putInt(Name.DEFAULT_SCREEN_BRIGHTNESS, value);
    }


    public int getDefaultScreenTimeout() {
        // Same fallback pattern: the live screen-off time is returned until saveCurrentAsDefault
        // stores a value.
        int defaultValue = DeviceUtil.getScreenOffTime(CBMasterApplication.getInstance());
        return mPrefs.getInt(Name.DEFAULT_SCREEN_TIMEOUT, defaultValue);
    }

    public void setDefaultScreenTimeout(int value) {
        putInt(Name.DEFAULT_SCREEN_TIMEOUT, value);
    }


    public boolean getDefaultVibrate() {
        boolean defaultValue = DeviceUtil.isVibrateEnabled(CBMasterApplication.getInstance());
        return mPrefs.getBoolean(Name.DEFAULT_VIBRATE, defaultValue);
    }

    public void setDefaultVibrate(boolean value) {
        putBoolean(Name.DEFAULT_VIBRATE, value);
    }


    public boolean getDefaultWiFi() {
        boolean defaultValue = DeviceUtil.isWiFiEnabled(CBMasterApplication.getInstance());
        return mPrefs.getBoolean(Name.DEFAULT_WIFI, defaultValue);
    }

    public void setDefaultWiFi(boolean value) {
        putBoolean(Name.DEFAULT_WIFI, value);
    }

    public boolean getDefaultMobileData() {
        boolean defaultValue = DeviceUtil.isMobileDataEnabled(CBMasterApplication.getInstance());
        return mPrefs.getBoolean(Name.DEFAULT_MOBILE_DATA, defaultValue);
    }

    public void setDefaultMobileData(boolean value) {
        putBoolean(Name.DEFAULT_MOBILE_DATA, value);
    }

    public boolean getDefaultBluetooth() {
        // Bluetooth and auto-sync readings take no Context, unlike the other DeviceUtil fallbacks.
        boolean defaultValue = DeviceUtil.isBluetoothEnabled();
        return mPrefs.getBoolean(Name.DEFAULT_BLUETOOTH, defaultValue);
    }

    public void setDefaultBluetooth(boolean value) {
        putBoolean(Name.DEFAULT_BLUETOOTH, value);
    }

    public boolean getDefaultAutoSync() {
        boolean defaultValue = DeviceUtil.isAutoSyncEnabled();
        return mPrefs.getBoolean(Name.DEFAULT_AUTO_SYNC, defaultValue);
    }

    public void setDefaultAutoSync(boolean value) {
        putBoolean(Name.DEFAULT_AUTO_SYNC, value);
    }


    public boolean getDefaultHapticFeedback() {
        // Unlike the other Default-preset getters, this one falls back to false instead of the
        // device's current haptic setting, so the Default preset reports haptics off until
        // saveCurrentAsDefault runs.
        return mPrefs.getBoolean(Name.DEFAULT_HAPTIC_FEEDBACK, false);
    }

    public void setDefaultHapticFeedback(boolean value) {
        putBoolean(Name.DEFAULT_HAPTIC_FEEDBACK, value);
    }

}
