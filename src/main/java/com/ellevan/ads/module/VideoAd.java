/*
 * Wraps an AdMob rewarded video that plays itself once loaded. build() initializes MobileAds with
 * the given app id, takes the shared rewarded-video instance, registers this object as its
 * listener and requests the ad unit. SDK callbacks are then forwarded: lifecycle events become
 * AdStates on the state listener, load failures pass their error code to the error listener, and
 * rewards go to the VideoInfos listener. Set the listeners before build() so that LOADED or an
 * early failure is not dropped. resume(), pause() and destroy() use mAd, so they need build() to
 * have run first.
 */
package com.ellevan.ads.module;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.ellevan.ads.eumes.AdStates;
import com.ellevan.ads.interfaces.AdErrorLinstener;
import com.ellevan.ads.interfaces.AdStateListener;
import com.ellevan.ads.interfaces.VideoInfos;

public class VideoAd implements RewardedVideoAdListener {

    private RewardedVideoAd mAd;
    private Context context;
    private AdStateListener adStateListener;
    private AdErrorLinstener adErrorLinstener;
    private VideoInfos videoInfos;


    public VideoAd(Context context) {
        this.context = context;
    }

    /**
     * Initialize MobileAds and load a rewarded video ad
     *
     * @param appId
     * @param adId
     */
    public void build(String appId, String adId) {
        MobileAds.initialize(context, appId);
        // The instance is tied to the context, and this listener replaces any listener set on it
        // before.
        mAd = MobileAds.getRewardedVideoAdInstance(context);
        mAd.setRewardedVideoAdListener(this);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAd.loadAd(adId, adRequest);
    }


    /**
     * Callback to set the Ad interaction state
     *
     * @param adStateListener
     */
    public void setOnAdStateListener(AdStateListener adStateListener) {
        this.adStateListener = adStateListener;
    }

    /**
     * Set ad interaction failure callback
     *
     * @param adErrorLinstener
     */
    public void setVideoErrorListner(AdErrorLinstener adErrorLinstener) {
        this.adErrorLinstener = adErrorLinstener;
    }


    /**
     * Video Ad Related Callback
     *
     * @param videoInfos
     */
    public void setVideoInfosListener(VideoInfos videoInfos) {
        this.videoInfos = videoInfos;
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // LOADED is reported before show() is called, so the state listener hears it before OPENED
        // and STARTED.
        OnState(AdStates.LOADED);
        if (mAd.isLoaded()) {
            mAd.show();
        }
    }

    @Override
    public void onRewardedVideoAdOpened() {
        OnState(AdStates.OPENED);
    }

    @Override
    public void onRewardedVideoStarted() {
        OnState(AdStates.STARTED);
    }

    @Override
    public void onRewardedVideoAdClosed() {
        OnState(AdStates.CLOSED);
    }

    /**
     * A state with no listener set is dropped, not queued.
     */
    private void OnState(AdStates adStates) {
        if (adStateListener != null) {
            adStateListener.OnStateChange(adStates);
        }
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        if (videoInfos != null) {
            videoInfos.onRewarded(rewardItem);
        }
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        if (adErrorLinstener != null) {
            adErrorLinstener.onLoadError(errorCode);
        }
    }


    /**
     * Throws NullPointerException if build() has not been called, because mAd is still null.
     */
    public void resume() {
        mAd.resume(context);
    }

    public void pause() {
        mAd.pause(context);
    }

    public void destroy() {
        mAd.destroy(context);
    }
}
