/*
 * Stand-in for Facebook Audience Network (com.facebook.android:audience-network-sdk, old 4.x/5.x
 * API; not served by any registry): no ad network is reachable here, so every load is reported
 * as an error (no fill) and nothing is shown.
 */
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {
    private final String placementId;
    private final AdSize adSize;
    private AdListener adListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void loadAd() {
        post(() -> {
            if (adListener != null) {
                adListener.onError(this, AdError.NO_FILL);
            }
        });
    }
}
