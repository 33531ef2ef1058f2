/*
 * Stand-in for Facebook Audience Network (com.facebook.android:audience-network-sdk, old 4.x/5.x
 * API; not served by any registry): no ad network is reachable here, so every load is reported
 * as an error (no fill) and nothing is shown.
 */
package com.facebook.ads;

public interface Ad {
    void loadAd();
}
