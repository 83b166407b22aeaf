package com.ellevan.ads.utils;

import android.content.Context;

public class Vutils {

    /**
     * The AdMob id kept in the given string resource, as it stands.
     */
    public static String getAdmobValue(Context context, int resId) {
        return context.getString(resId);
    }
}
