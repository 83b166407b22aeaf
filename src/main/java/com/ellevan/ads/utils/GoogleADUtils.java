/*
 * Both overloads initialize MobileAds with the app id resource and start a new self-showing
 * InterAd. No InterAd is returned, so callers cannot attach listeners.
 */
package com.ellevan.ads.utils;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.zenlanor.batterymaster.R;
import com.google.android.gms.ads.MobileAds;
import com.ellevan.ads.module.InterAd;

public class GoogleADUtils {

    public static void loadGoogleInterAd(Context ctx) {
        MobileAds.initialize(ctx, Vutils.getAdmobValue(ctx, R.string.yk_admob_appid));
        InterAd interAd = new InterAd(ctx);
        interAd.build();

    }

    public static void loadGoogleInterAd(Fragment fragment) {
        // Needs the fragment to be attached, since getActivity() supplies the application context.
        Context ctx=fragment.getActivity().getApplicationContext();
        // Reads the app id through a different R class than the Context overload.
        MobileAds.initialize(ctx, Vutils.getAdmobValue(ctx, com.ellevan.ads.R.string.yk_admob_appid));
        InterAd interAd = new InterAd(ctx);
        interAd.build();
    }
}
