/*
 * Stand-in for Facebook Audience Network (com.facebook.android:audience-network-sdk, old 4.x/5.x
 * API; not served by any registry): the native ads manager, used only as a type and a listener
 * here.
 */
package com.facebook.ads;

public class NativeAdsManager {

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }
}
