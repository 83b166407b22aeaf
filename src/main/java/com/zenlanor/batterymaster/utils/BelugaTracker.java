/*
 * Singleton event tracker with a Critical/Normal priority enum. Its constructor and tracking
 * methods take no action, and getInstance throws IllegalStateException while no instance is
 * stored.
 */
package com.zenlanor.batterymaster.utils;

import android.content.Context;

public class BelugaTracker {
    private static final int BELUGA_ANALYTICS_SEND_INTERVAL = 180000;
    private static BelugaTracker sInstance;

    public enum Priority {
        Critical, Normal
    }

    /**
     * Callers can check initialized() first to avoid the exception.
     */
    public static synchronized BelugaTracker getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("Instance should be initialzed first.");
        }
        return sInstance;
    }

    /**
     * Makes no assignment, so sInstance is left as it was.
     */
    public static void init(Context ctx) {
        if (sInstance == null) {
        }
    }

    public static boolean initialized() {
        return sInstance != null;
    }

    private BelugaTracker(Context ctx, String product, int productId, String sourceType, int version) {
    }

    private void track(String eventId, String label, String extra1, String extra2,
                       int value, Priority priority) {
    }

    public void trackEvent(String eventId, String label, String extra1, String extra2,
                           int value, Priority priority) {
    }

    public void trackOnCreate(Context context) {
    }

    public void trackOnPause(Context context) {
    }

    public void trackOnResume(Context context) {
    }

}
