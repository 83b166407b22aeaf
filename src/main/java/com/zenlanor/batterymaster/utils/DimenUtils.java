package com.zenlanor.batterymaster.utils;

import android.util.DisplayMetrics;

import com.zenlanor.batterymaster.CBMasterApplication;

/**
 * Converts dp to px and reads the screen size, on the application's display metrics.
 */
public class DimenUtils {

    private static DisplayMetrics metrics() {
        return CBMasterApplication.getInstance().getResources().getDisplayMetrics();
    }

    public static int dp2px(int dp) {
        return dp2px((float) dp);
    }

    public static int dp2px(float dp) {
        return (int) (dp * metrics().density + 0.5f);
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }
}
