/*
 * Stand-in for Facebook Audience Network (com.facebook.android:audience-network-sdk, old 4.x/5.x
 * API; not served by any registry): no ad network is reachable here, so every load is reported
 * as an error (no fill) and nothing is shown.
 * A native ad is never loaded, so the view rendered for one stays empty.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView {

    public enum Type {
        HEIGHT_100,
        HEIGHT_120,
        HEIGHT_300,
        HEIGHT_400
    }

    private NativeAdView() {
    }

    public static View render(Context context, NativeAd nativeAd, Type type) {
        return new FrameLayout(context);
    }
}
