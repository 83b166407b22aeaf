package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

/**
 * Stand-in for the Google Mobile Ads SDK's entry point. initialize does nothing; each rewarded
 * video ad runs on an InterstitialAd stand-in and adds "started" and a reward of one coin.
 */
public class MobileAds {

    /**
     * Does nothing in this stub, whereas the real SDK initialises itself here.
     */
    public static void initialize(Context context, String appId) {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        // Builds a new ad on every call, where the real SDK returns a single shared instance.
        return new Rewarded(context);
    }

    private static class Rewarded extends AdListener implements RewardedVideoAd, RewardItem {

        private final InterstitialAd ad;
        private RewardedVideoAdListener listener;

        Rewarded(Context context) {
            ad = new InterstitialAd(context);
            ad.setAdListener(this);
        }

        @Override
        public void loadAd(String adUnitId, AdRequest request) {
            ad.setAdUnitId(adUnitId);
            ad.loadAd(request);
        }

        @Override
        public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean isLoaded() {
            return ad.isLoaded();
        }

        @Override
        public void show() {
            ad.show();
        }

        @Override
        public void resume(Context context) {
        }

        @Override
        public void pause(Context context) {
        }

        @Override
        public void destroy(Context context) {
            listener = null;
        }

        @Override
        public void onAdLoaded() {
            if (listener != null) {
                listener.onRewardedVideoAdLoaded();
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            if (listener != null) {
                listener.onRewardedVideoAdFailedToLoad(errorCode);
            }
        }

        @Override
        public void onAdOpened() {
            if (listener != null) {
                listener.onRewardedVideoAdOpened();
                listener.onRewardedVideoStarted();
                // The reward comes as soon as the ad opens here; the real SDK gives it only after
                // the video has been watched.
                listener.onRewarded(this);
            }
        }

        @Override
        public void onAdClosed() {
            if (listener != null) {
                listener.onRewardedVideoAdClosed();
            }
        }

        @Override
        public String getType() {
            return "coins";
        }

        @Override
        public int getAmount() {
            return 1;
        }
    }
}
