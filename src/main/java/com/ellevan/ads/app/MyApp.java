/*
 * Starts loading an interstitial with the application context as soon as the process starts, so it
 * shows once loaded.
 */
package com.ellevan.ads.app;

import android.app.Application;

import com.ellevan.ads.utils.GoogleADUtils;

public class MyApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        GoogleADUtils.loadGoogleInterAd(this);
    }
}
