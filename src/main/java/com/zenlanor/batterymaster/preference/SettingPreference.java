/*
 * Wraps the private "settings" SharedPreferences file with typed getters and setters for the
 * reminder, notification and temperature options. A single instance is built on first use from the
 * application context, using double-checked locking. Getters return built-in defaults when a key
 * is absent, and setters write through apply.
 */
package com.zenlanor.batterymaster.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenlanor.batterymaster.CBMasterApplication;

import jonathanfinerty.once.Once;

public class SettingPreference {
    private static final String PREFERENCES = "settings";
    private final SharedPreferences mPrefs;
    /**
     * volatile so that a thread passing the unlocked null check cannot see a partly constructed
     * instance.
     */
    private static volatile SettingPreference self;

    private static class Name {

    }

    private SettingPreference(Context context) {
        mPrefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static SettingPreference getInstance() {
        if (self == null) {
            synchronized (SettingPreference.class) {
                if (self == null) {
                    self = new SettingPreference(CBMasterApplication.getInstance());
                }
            }
        }
        return self;
    }

    /**
     * apply updates the in-memory map at once and writes to disk in the background, so getters
     * read the new value right away.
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

    public boolean getChargeMasterEnabled() {
        return mPrefs.getBoolean("charge_master_enabled", false);
    }

    public boolean getCoolDownReminderEnabled() {
        return mPrefs.getBoolean("cool_down_reminder_enabled", true);
    }

    public boolean getDrainingAppsReminderEnabled() {
        return mPrefs.getBoolean("draining_apps_reminder_enabled", true);
    }

    public boolean getLowPowerReminderEnabled() {
        return mPrefs.getBoolean("low_power_reminder_enabled", true);
    }

    /**
     * The default of 30 is the exact level at which LowPowerManager posts. The setter stores any
     * int without a range check.
     */
    public int getLowPowerReminderPercent() {
        return mPrefs.getInt("low_power_reminder_percent", 30);
    }

    public boolean getNotificationToggleEnabled() {
        return mPrefs.getBoolean("notification_toggle_enabled", true);
    }

    public int getTemperatureFormat() {
        return mPrefs.getInt("temperature_format", 0);
    }

    public void setChargeMasterEnabled(boolean enabled) {
        // Stamped on every call, whether enabling or disabling.
        Once.markDone("charge_master_enabled_in_history");
        putBoolean("charge_master_enabled", enabled);
    }

    public void setCoolDownReminderEnabled(boolean enabled) {
        putBoolean("cool_down_reminder_enabled", enabled);
    }

    public void setDrainingAppsReminderEnabled(boolean enabled) {
        putBoolean("draining_apps_reminder_enabled", enabled);
    }

    public void setLowPowerReminderEnabled(boolean enabled) {
        putBoolean("low_power_reminder_enabled", enabled);
    }

    public void setLowPowerReminderPercent(int percent) {
        putInt("low_power_reminder_percent", percent);
    }

    public void setNotificationToggleEnabled(boolean enabled) {
        putBoolean("notification_toggle_enabled", enabled);
    }

    public void setTemperatureFormat(int value) {
        putInt("temperature_format", value);
    }
}
