package com.zenlanor.batterymaster.utils;

import android.os.Build;

public class PhoneModelUtil {

    /**
     * MIUI is Xiaomi's system; its launcher needs the launcher category on shortcut intents.
     */
    public static boolean isMiui() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
