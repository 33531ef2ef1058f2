/*
 * Decides what the image popup loads and where its clicks lead. getImageUrl turns a remote config
 * key into an image URL, sizes it by screen density and passes it to the view with a
 * LoadImageCallback that shows or dismisses the dialog. onLearnMoreClicked adds a missing scheme
 * to a URL before opening it. onReferNowClicked builds a picker over every activity that accepts
 * plain-text sends. The campaign name goes into the share intent only if setAfCampaignName ran
 * before the click.
 */
package com.quanovia.quanovia.ui.popup.imagedialog;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.squareup.picasso.Callback;
import com.quanovia.quanovia.App;
import com.quanovia.quanovia.data.DataManager;
import com.quanovia.quanovia.utils.DeviceUtils;
import com.quanovia.quanovia.utils.EventUtils;
import com.quanovia.quanovia.utils.FirebaseCfg;
import com.quanovia.quanovia.utils.SizeUtils;
import com.quanovia.quanovia.utils.ValidationUtils;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class ImageDialogPresenter {
    private final ImageDialogView view;
    private final DataManager dataManager;
    private final String HTTPS = "https://";
    private final String HTTP = "http://";
    /**
     * Replaced by the given URL, or by the remote config fallback when the given one is null or
     * empty.
     */
    private String learnMoreUrl = "";
    private String afCampaignName = "";

    public ImageDialogPresenter(ImageDialogView view, DataManager dataManager) {
        this.view = view;
        this.dataManager = dataManager;
    }

    public void setLearnMoreUrl(String learnMoreUrl) {
        if (learnMoreUrl != null && !TextUtils.isEmpty(learnMoreUrl)) {
            this.learnMoreUrl = learnMoreUrl;
        }else {
            this.learnMoreUrl = FirebaseCfg.getString("asset_share_promotion_more_info_url");
        }
    }

    public void setAfCampaignName(String afCampaignName) {
        this.afCampaignName = afCampaignName;
    }

    public void getImageUrl(String keyImage) {
        String url = FirebaseCfg.getString(keyImage);
        // image height in dp, chosen by screen density
        int height = 380;
        // Worked cases: xhdpi on a screen 1920 px tall gives 480 dp, but exactly 1280 px keeps 380
        // because the test is strictly greater. hdpi gives 280, xxhdpi and xxxhdpi keep 380, and
        // any other density gives 480. The width is always 300 dp; both sizes become pixels
        // through SizeUtils.dpToPx.
        switch (DeviceUtils.getDensityName()) {
            case xxxhdpi:
            case xxhdpi:
                break;
            case xhdpi:
                int display_1280 = App.getInstance().getResources().getDisplayMetrics().heightPixels;
                if(display_1280 > 1280) {
                    height = 480;
                }
                break;
            case hdpi:
                height = 280;
                break;
            default:
                height = 480;
                break;
        }
        int imageWidth = SizeUtils.dpToPx(300);
        int imageHeight = SizeUtils.dpToPx(height);
        // An empty or malformed URL dismisses the dialog without loading, so the popup never
        // appears.
        if(!TextUtils.isEmpty(url) && URLUtil.isValidUrl(url)) {
            view.loadImage(url, imageWidth, imageHeight, new LoadImageCallback(view));
        }else {
            view.dismiss();
            Timber.e("url is not valid: " + url +"image key:"+keyImage);
        }
    }

    public void onReferNowClicked() {
        EventUtils.logEvent("promotion_refer");
        shareApp();
    }

    public void onLearnMoreClicked(String url) {
        EventUtils.logEvent("promotion_more_info");
        String urlValid = url;
        if (urlValid != null && !urlValid.startsWith(HTTP) && !urlValid.startsWith(HTTPS)) {
            urlValid = HTTP + urlValid;
        }
        if(ValidationUtils.isUrlValid(urlValid)) {
            view.openWebView(urlValid);
        }else {
            // Any URL that fails validation opens a fixed fallback address instead.
            view.openWebView("https://www.mediaco.example");
        }
    }

    public void onCloseClicked() {
        view.dismiss();
    }

    private void shareApp() {
        List<Intent> targetedShareIntents = new ArrayList<Intent>();
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra("af_campaign_name", afCampaignName);

        // Finds every activity that accepts a plain-text send. If there are none, nothing is
        // launched and the user gets no feedback.
        List<ResolveInfo> resInfo = App.getInstance().getPackageManager().queryIntentActivities(shareIntent, 0);
        if (!resInfo.isEmpty()) {
            for (ResolveInfo resolveInfo : resInfo) {
                // Each target gets its own intent restricted to its package. Only the base
                // shareIntent carries the campaign extra.
                Intent targetedShareIntent = new Intent(android.content.Intent.ACTION_SEND);
                targetedShareIntent.setType("text/plain");
                targetedShareIntent.setPackage(resolveInfo.activityInfo.packageName.toLowerCase());
                targetedShareIntents.add(targetedShareIntent);
            }

            // ACTION_PICK_ACTIVITY returns the chosen target to the caller instead of launching
            // it, which is why referNow uses startActivityForResult.
            Intent chooserIntent = new Intent();
            chooserIntent.setAction(Intent.ACTION_PICK_ACTIVITY);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, shareIntent);
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Intent[0]));
            view.referNow(chooserIntent);
        }

    }

    /**
     * Static nested class that holds only the view reference. Success shows the dialog and failure
     * dismisses it.
     */
    public static class LoadImageCallback implements Callback {
        private final ImageDialogView view;
        public LoadImageCallback(ImageDialogView view) {
            this.view = view;
        }

        @Override
        public void onSuccess() {
            view.show();
        }

        @Override
        public void onError(Exception e) {
            Timber.e(e, "loadImage error");
            view.dismiss();
        }
    }
}
