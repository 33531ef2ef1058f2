/*
 * Shows one ad in a container, taken from an ordered list of ad configurations whose type selects
 * a Google banner, Google native express, Facebook banner or Facebook native ad. The object
 * listens to both SDKs, and a load failure from either moves the shared currentAd cursor to the
 * next entry. When the last entry fails, the container is emptied and hidden. The hosting activity
 * forwards its pause and resume calls.
 */
package com.quanovia.quanovia;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.quanovia.quanovia.appstate.model.AdStateValue;

import java.util.List;

public class ManageAds extends AdListener implements com.facebook.ads.AdListener {

    private final Context context;

    private com.google.android.gms.ads.AdView googleBannerAdView;
    private NativeExpressAdView googleNativeAdView;

    private AdView facebookBannerAdView;
    private NativeAd facebookNativeAd;

    /**
     * List order is the fallback order; currentAd indexes the entry on display.
     */
    private List<AdStateValue> adStateValueList;
    private int currentAd;

    private FrameLayout adsContainer;


    public ManageAds(Context context) {
        this.context = context;
    }


    /**
     * Restarts at the first entry and shows the container before any ad loads; an empty list
     * throws at get(0).
     */
    public void showAd(FrameLayout adsContainer, List<AdStateValue> adStateValueList){
        this.adsContainer = adsContainer;
        this.adsContainer.setVisibility(View.VISIBLE);

        this.adStateValueList = adStateValueList;
        this.currentAd = 0;
        selectAd(adStateValueList.get(currentAd).getType());
    }


    /**
     * Only the Google views are resumed or paused.
     */
    public void onResumeActivity() {
        if(googleBannerAdView != null) {
            googleBannerAdView.resume();
        }
        if(googleNativeAdView != null) {
            googleNativeAdView.resume();
        }
    }

    /**
     * Exceptions are caught and printed so pausing ads cannot break the activity's onPause.
     */
    public void onPauseActivity() {
        try{
            if(googleBannerAdView != null && googleBannerAdView.isActivated()) {
                googleBannerAdView.pause();
            }
            if(googleNativeAdView != null && googleNativeAdView.isActivated()) {
                googleNativeAdView.pause();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Clears the container so only one ad shows. An unknown type loads nothing, so no failure
     * callback fires and the container stays visible and empty.
     */
    private void selectAd(String type) {
        adsContainer.removeAllViews();

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;

        switch (type){
            case "GADBannerView":
                googleBannerAdView = new com.google.android.gms.ads.AdView(context);
                googleBannerAdView.setLayoutParams(layoutParams);
                googleBannerAdView.setAdSize(AdSize.BANNER);
                googleBannerAdView.setAdListener(this);
                googleBannerAdView.setAdUnitId(adStateValueList.get(currentAd).getId());
                adsContainer.addView(googleBannerAdView);
                AdRequest adRequest = new AdRequest.Builder().build();
                googleBannerAdView.loadAd(adRequest);
                break;
            case "GADNativeExpress":
                googleNativeAdView =  new NativeExpressAdView(context);
                googleNativeAdView.setLayoutParams(layoutParams);
                // Full width, 100 dp tall.
                googleNativeAdView.setAdSize(new AdSize(AdSize.FULL_WIDTH, 100));
                googleNativeAdView.setAdListener(this);
                googleNativeAdView.setAdUnitId(adStateValueList.get(currentAd).getId());
                adsContainer.addView(googleNativeAdView);
                AdRequest adRequest2 = new AdRequest.Builder().build();
                googleNativeAdView.loadAd(adRequest2);
                break;
            case "FBAdView":
                facebookBannerAdView = new AdView(context, adStateValueList.get(currentAd).getId(), com.facebook.ads.AdSize.BANNER_HEIGHT_90);
                facebookBannerAdView.setAdListener(this);
                adsContainer.addView(facebookBannerAdView);
                facebookBannerAdView.loadAd();
                break;
            // A Facebook native ad is not added to the container here; onAdLoaded renders it.
            case "FBNativeAd":
                facebookNativeAd = new NativeAd(context, adStateValueList.get(currentAd).getId());
                facebookNativeAd.setAdListener(this);
                facebookNativeAd.loadAd();
                break;
            default:
                break;
        }
    }

    /**
     * Example: list [GADBannerView, FBAdView]; the Google banner fails, so currentAd becomes 1 and
     * a Facebook banner loads; if that fails too, onError finds the last entry and hides the
     * container.
     */
    @Override
    public void onAdFailedToLoad(int error) {
        super.onAdFailedToLoad(error);
        if(adStateValueList != null && adStateValueList.size() > 0 ) {
            if (currentAd < adStateValueList.size() - 1) {
                currentAd++;
                selectAd(adStateValueList.get(currentAd).getType());
            } else {
                adsContainer.removeAllViews();
                adsContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Facebook's failure path mirrors the Google one.
     */
    @Override
    public void onError(Ad ad, AdError error) {
        if(adStateValueList != null && adStateValueList.size() > 0 ) {
            if (currentAd < adStateValueList.size() - 1) {
                currentAd++;
                selectAd(adStateValueList.get(currentAd).getType());
            } else {
                adsContainer.removeAllViews();
                adsContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only the native ad needs a view built after loading; the Facebook banner is already in the
     * container.
     */
    @Override
    public void onAdLoaded(Ad ad) {
        if(ad == facebookNativeAd) {
            adsContainer.addView(NativeAdView.render(context, facebookNativeAd, NativeAdView.Type.HEIGHT_100));
        }
    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }
}
