package com.quanovia.quanovia.appstate.model;

import com.google.gson.annotations.SerializedName;

/**
 * One ad of a target's waterfall: the ad network's view type ("GADBannerView", "GADNativeExpress",
 * "FBAdView", "FBNativeAd") and the unit or placement id.
 */
public class AdStateValue {
    @SerializedName("type")
    private String type;

    @SerializedName("id")
    private String id;

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }
}
