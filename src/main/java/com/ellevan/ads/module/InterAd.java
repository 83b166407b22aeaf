package com.ellevan.ads.module;

import android.content.Context;
import android.util.Log;

import com.zenlanor.batterymaster.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ellevan.ads.eumes.AdStates;
import com.ellevan.ads.interfaces.AdErrorLinstener;
import com.ellevan.ads.interfaces.AdStateListener;
import com.ellevan.ads.utils.Vutils;

/**
 * Acts as its own AdListener. Each build() call creates an interstitial that is shown as soon as
 * it loads.
 */
public class InterAd extends AdListener {

    private InterstitialAd mInterstitialAd;
    private AdStateListener adStateListener;
    private AdErrorLinstener adErrorLinstener;
    private Context context;

    /**
     * Initialize the Inter Ad
     *
     * @param context
     */
    public InterAd(Context context) {
        this.context = context;
    }


    /**
     * Load Inter Ad
     */
    public void build() {
        // This must be set before any callback arrives, because onAdLoaded reads mInterstitialAd.
        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(Vutils.getAdmobValue(context, R.string.yk_admob_inter_unit_id));
        mInterstitialAd.setAdListener(this);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Add callback for broadcast status
     * @param adStateListener
     */
    public void setAdStateListener(AdStateListener adStateListener) {
        this.adStateListener = adStateListener;
    }

    /**
     * Set a callback that loads an error
     * @param adErrorLinstener
     */
    public void setAdErrorLinstener(AdErrorLinstener adErrorLinstener) {
        this.adErrorLinstener = adErrorLinstener;
    }


    /**
     * Called when an ad is loaded.
     */
    @Override
    public void onAdLoaded() {
        Log.i("Ads", "onAdLoaded");
        // The ad is shown right away on load, so listeners get LOADED only after show() has been
        // requested.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }

        OnState(AdStates.LOADED);
    }


    /**
     * Called when an ad request failed.
     */
    @Override
    public void onAdFailedToLoad(int errorCode) {
        Log.i("Ads", "onAdFailedToLoad");
        // Failures reach only the error listener, and no state change is sent for them.
        if (adErrorLinstener != null) {
            adErrorLinstener.onLoadError(errorCode);
        }
    }


    /**
     * Called when an ad is displayed.
     */
    @Override
    public void onAdOpened() {
        Log.i("Ads", "onAdOpened");
        OnState(AdStates.OPENED);
    }

    /**
     * Called when the user has left the app.
     */
    @Override
    public void onAdLeftApplication() {
        Log.i("Ads", "onAdLeftApplication");
    }

    /**
     * Called when the interstitial ad is closed.
     */
    @Override
    public void onAdClosed() {
        Log.i("Ads", "onAdClosed");
        OnState(AdStates.CLOSED);
    }


    /**
     * With no listener set, state changes are dropped. Set it before build() so LOADED is not
     * missed.
     */
    private void OnState(AdStates adStates) {
        if (adStateListener != null) {
            adStateListener.OnStateChange(adStates);
        }
    }
}
