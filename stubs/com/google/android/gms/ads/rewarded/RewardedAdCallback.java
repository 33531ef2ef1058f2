/*
 * Stand-in for Google Mobile Ads (play-services-ads 19.x, not served by any registry): no ad
 * network is reachable here, so every load is reported as failed (no fill) and nothing is shown.
 */
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdCallback {
    public abstract void onUserEarnedReward(RewardItem reward);

    public void onRewardedAdOpened() {
    }

    public void onRewardedAdClosed() {
    }
}
