/*
 * Shared string keys for intent extras and one-time flags used across the app. The spellings,
 * including "optmize" and "shwon", are part of the key values, so changing one changes the key
 * itself.
 */
package com.zenlanor.batterymaster.utils;

public class Constant {
    public static final String FROM_TOGGLE = "from_toggle";
    public static final String TO_HOMEPAGE = "to_homepage";
    public static final String ENERGY_SAVING = "energy_saving";
    public static final String AUTO_OPTMIZE = "auto_optmize";
    public static final String AUTO_COOL_DOWN = "auto_cool_down";
    public static final String FIRST_LAUNCHER = "first_launcher";
    public static final String DRAINING_APP_SHOW = "draining_app_show";
    public static final String FROM_DRAINING_APP = "from_draining_app";
    public static final String LOW_POWER_NOTIFICATION_SHOWN = "low_power_notification_shown";
    public static final String DRAINING_APP_NIGHT_8 = "draining_app_night_8";
    public static final String AUTO_SHOW_RATEUS = "auto_show_rateus";
    public static final String FROM_LOW_POWER = "from_low_power";

    /**
     * These keys are in the same form as the group above.
     */
    public static final String CHARGE_MASTER_GUIDE_ACTIVITY_SHWON = "charge_master_guide_activity_shwon";
    public static final String PREVENT_AUTO_CHARGE = "prevent_auto_charge";
    public static final String CHARGE_MASTER_ENABLED_IN_HISTORY = "charge_master_enabled_in_history";
    
}
