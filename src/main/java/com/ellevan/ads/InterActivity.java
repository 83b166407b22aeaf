/*
 * Shows the act_inter layout and, on click, has GoogleADUtils initialize AdMob and load an
 * interstitial that appears as soon as it loads.
 */
package com.ellevan.ads;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.ads.InterstitialAd;
import com.ellevan.ads.utils.GoogleADUtils;

public class InterActivity extends Activity {

    private InterstitialAd mInterstitialAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_inter);
    }

    /**
     * Each call builds a new InterAd, so repeated clicks start separate loads.
     */
    public void onClick(View view) {
        GoogleADUtils.loadGoogleInterAd(this);
    }
}
