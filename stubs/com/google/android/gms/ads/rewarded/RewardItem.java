/*
 * Stand-in for Google Mobile Ads (play-services-ads 19.x, not served by any registry): no ad
 * network is reachable here, so every load is reported as failed (no fill) and nothing is shown.
 */
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    int getAmount();

    String getType();
}
