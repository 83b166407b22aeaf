/*
 * Holds event category names for analytics and a check of the platform API level. Its
 * initialisation, screen and event methods take no action, so calls to them have no effect.
 */
package com.zenlanor.batterymaster.utils;

import android.content.Context;
import android.os.Build;

public class GoogleAnalyticsProxy {
    public static final String CATEGORY_PHONE_CLEAN = "CY Security";
    public static final String CATEGORY_TUTORIALS_LOVE_APP_CARD = "Tutorials - \"Love App Lock\" card";
    public static final String CATEGORY_TUTORIALS_PHOTO_CARD = "Tutorials - card on Photo Vault";
    public static final String CATEGORY_TUTORIALS_CHAMELEON_CARD = "Tutorials - card on Chameleon";
    public static final String CATEGORY_TUTORIALS_SHARE_CARD = "Tutorials - \"Share with your friends\" card";
    public static final String CATEGORY_SIDE_NAV = "Side nav";
    public static final String CATEGORY_CLEAN_JUNK = "Clean junk";
    public static final String CATEGORY_RECOMMAND = "recommand";
    public static final String CATEGORY_MEMORY_BOOST = "memory boost";
    public static final String CATEGORY_WIDGET = "Widget";
    public static final String CATEGORY_LOCK_SCREEN = "Lock screen";
    public static final String CATEGORY_SETTINGS = "Settings";
    public static final String CATEGORY_ABOUT = "About";
    public static final String CATEGORY_EXPLORE = "Explore";
    public static final String CATEGORY_AB_testing = "A/B testing";

    public static final String CATEGORY_NEW_USERS = "New users";
    public static final String CATEGORY_ACTIVE_USERS = "Active users";
    public static final String CATEGORY_CHAMELEON = "Chameleon";
    public static final String CATEGORY_SCAN_DATA = "Scan data";//数据扫描
    public static final String CATEGORY_SCREEN_IS_STARTED = "Screen is started";

    private static final String TAG = "GoogleAnalyticsProxy";
    private static final String DEFAULT_PROPERTY_ID = "UA-00000000-0";

    /**
     * No shown method reads or changes this flag.
     */
    private static boolean sSendOpenAppGoogleAnalyticsTrack = false;

    /**
     * True on API level 11 (Honeycomb) and above.
     */
    public static boolean canUseGoogleAnalytics() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static void initGoogleAnalytics(final Context context) {
    }

    /**
     * Its body is empty, so the flag above stays false.
     */
    public static void sendOpenAppGoogleAnalyticsTrack(final Context context) {
    }

    public static void sendScreen(String screenName) {

    }

    /**
     * Callers pass one of the CATEGORY constants above as category.
     */
    public static void sendEvent(String category, String event, String label) {

    }
}
