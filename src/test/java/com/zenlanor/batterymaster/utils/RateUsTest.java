/*
 * Checks the rate-us dialog. Its rate button opens the store page and turns auto-show off; its Not
 * now button only closes it. The rate button gives the https store page unless the store app is
 * installed and both Google services packages are system apps. In that case it sends a market link
 * to the store app. Packages are faked through Robolectric's shadow PackageManager.
 */
package com.zenlanor.batterymaster.utils;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;

import com.zenlanor.batterymaster.AppTestCase;
import com.zenlanor.batterymaster.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RateUsTest extends AppTestCase {

    /**
     * The https store page the rate button opens when it does not go to the store app.
     */
    private static final String PAGE = "https://play.google.com/store/apps/details?id=com.zenlanor.batterymaster.offline";

    @Test
    public void rateOpensTheStorePageOnTheWebAndTurnsAutoShowOff() {
        // Auto-show starts on, so the test can see the rate button turn it off.
        SharedPreferencesUtils.getInstance().setAutoShowRateUs(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        RateUsUtil.showRateUs(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View window = dialog.getWindow().getDecorView();
        text(window, "Rate us");
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.iv_rating_star).getVisibility());

        text(window, "Rate 5 stars").performClick();
        // Gives work posted by the click a chance to run before the started intent is read.
        idle(100);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(PAGE, store.getDataString());
        // Rating turns auto-show off.
        assertFalse(SharedPreferencesUtils.getInstance().getAutoShowRateUs());
    }

    @Test
    public void storeAppWithSystemServicesGetsMarketLinkAndNotNowCloses() {
        // The store app is present, but the login package is not a system app, so the https page
        // is still expected.
        install("com.android.vending", false);
        install("com.google.android.gsf", true);
        install("com.google.android.gsf.login", false);
        SharedPreferencesUtils.getInstance().setAutoShowRateUs(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        RateUsUtil.showRateUs(activity);
        text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Rate 5 stars").performClick();
        idle(100);
        assertEquals(PAGE, shadowOf(activity).getNextStartedActivity().getDataString());

        // Installing the same name again replaces its info, so the login package is now a system
        // app and the market link is chosen.
        install("com.google.android.gsf.login", true);
        RateUsUtil.showRateUs(activity);
        text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Rate 5 stars").performClick();
        idle(100);
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.zenlanor.batterymaster.offline", market.getDataString());
        // The market intent is aimed at the store app's package, not left for any app to handle.
        assertEquals("com.android.vending", market.getComponent().getPackageName());

        // The rate tap above turned auto-show off, so it is set again before checking that Not now
        // leaves it unchanged.
        SharedPreferencesUtils.getInstance().setAutoShowRateUs(true);
        RateUsUtil.showRateUs(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        text(dialog.getWindow().getDecorView(), "Not now").performClick();
        idle(100);
        assertFalse(dialog.isShowing());
        // Not now closes the dialog without touching auto-show.
        assertTrue(SharedPreferencesUtils.getInstance().getAutoShowRateUs());
    }

    /**
     * Builds a minimal PackageInfo, with the system flag set when asked, and installs it in the
     * shadow PackageManager.
     */
    private static void install(String name, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).installPackage(info);
    }
}
