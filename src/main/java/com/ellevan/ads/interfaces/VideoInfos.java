package com.ellevan.ads.interfaces;

import com.google.android.gms.ads.reward.RewardItem;

/**
 * Video Advertising Related Information
 */
public interface VideoInfos {

    /**
     * VideoAd forwards this when the user earns the rewarded video's reward.
     */
    void onRewarded(RewardItem rewardItem);
}
