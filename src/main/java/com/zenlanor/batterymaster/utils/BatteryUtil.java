/*
 * Battery arithmetic helpers. Design capacity in mAh is read by reflection on the platform's
 * internal PowerProfile class. That capacity is turned into charge and usage time estimates in
 * seconds, and seconds are split into hours and minutes for display.
 */
package com.zenlanor.batterymaster.utils;

import android.content.Context;

import com.zenlanor.batterymaster.CBMasterApplication;
import com.zenlanor.batterymaster.R;

import java.util.Locale;

public class BatteryUtil {
    public static int getBatteryCapacity(Context context) {
        double batteryCapacity = 1000;
        // Any exception, such as a missing class, a missing method or a failed cast, is caught,
        // and the capacity stays at the 1000 default.
        try {
            Object powerProfile = Class.forName("com.android.internal.os.PowerProfile")
                    .getConstructor(Context.class).newInstance(context);
            batteryCapacity = (double) Class.forName("com.android.internal.os.PowerProfile")
                    .getMethod("getAveragePower", String.class)
                    .invoke(powerProfile, "battery.capacity");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (int) batteryCapacity;
    }

    public static int seconds2Hours(int seconds) {
        return seconds / 3600;
    }

    /**
     * Rounds a nonzero remainder under a minute up to 1 minute: 3605 s gives 1 instead of 0, while
     * 3690 s gives 1 and drops the extra 30 s.
     */
    public static int seconds2ExtraMinutes(int seconds){
        int extraMinutes = (seconds % 3600) /60;
        int remainderSeconds = seconds % 3600 % 60;
        if (extraMinutes == 0 && remainderSeconds > 0){
            extraMinutes = 1;
        }
        return extraMinutes;
    }

    /**
     * Same rounding as seconds2ExtraMinutes, zero-padded to two digits: 3605 s gives "01", the
     * hour string, "01", then the minute string.
     */
    public static String seconds2HourMinute(int seconds) {
        int hour = seconds / 3600;
        int extraMinutes = (seconds % 3600) /60;
        int remainderSeconds = seconds % 3600 % 60;
        if (extraMinutes == 0 && remainderSeconds > 0){
            extraMinutes = 1;
        }
        return String.format(Locale.ENGLISH, "%02d", hour)
                + CBMasterApplication.getInstance().getResources().getString(R.string.hour)
                + String.format(Locale.ENGLISH, "%02d", extraMinutes)
                + CBMasterApplication.getInstance().getResources().getString(R.string.minute);
    }


    /**
     * @param batteryLevel
     * @param current
     * @return 剩余充电时间 单位s
     */
    public static int getBatteryChargeRemainingTime(int batteryLevel, int current) {
        // Missing charge divided by current gives hours, which are then converted to seconds.
        // Example: 3000 mAh, level 80, current 1500 gives 3000 × 0.2 / 1500 × 3600 = 1440 s. A
        // current of 0 gives float infinity, which the int cast turns into Integer.MAX_VALUE.
        return (int) ((getBatteryCapacity(
                CBMasterApplication.getInstance()) * (1F - batteryLevel / 100F)) / current * 3600);
    }

    /**
     * Example: 3000 mAh at 50% gives 20.7 × 3000 × 0.5 = 31050 s.
     */
    public static int getBatteryRemainingTime(int batteryLevel) {
        return (int) (20.7f *
                getBatteryCapacity(CBMasterApplication.getInstance()) *
                batteryLevel / 100f
        );
    }

    /**
     * Works like the one-argument form, with the caller's factor in place of 20.7.
     */
    public static int getBatteryRemainingTime(int batteryLevel, float factor) {
        return (int) (
                getBatteryCapacity(CBMasterApplication.getInstance()) *
                        factor *
                        batteryLevel / 100f
        );
    }

}
