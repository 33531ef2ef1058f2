/*
 * Shows a fixed-layout share promotion popup with a picture, a refer-now button and an underlined
 * learn-more link, whose labels come from remote config. The constructor binds the views,
 * underlines the link and asks SharePromotionPresenter for the texts, which come back through
 * updateTexts. setImageKey then loads the picture, and the dialog shows only if loading succeeds.
 * Clicks go to the presenter, which calls back openWebView or referNow. The Context passed in must
 * be an Activity, because show and referNow cast it.
 */
package com.quanovia.quanovia.ui.popup.promotiondialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.ContextThemeWrapper;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.quanovia.quanovia.R;
import com.quanovia.quanovia.data.DataManager;
import com.quanovia.quanovia.data.network.MessageManager;
import com.quanovia.quanovia.utils.EventUtils;

import timber.log.Timber;

public class SharePromotionDialog extends Dialog implements SharePromotionView {
    public static final int REQUEST_SHARE_APP = 10;

    @BindView(R.id.learn_more)
    TextView learnMore;
    @BindView(R.id.image)
    AppCompatImageView image;
    @BindView(R.id.refer_now)
    Button referNow;

    private final SharePromotionPresenter presenter;
    /**
     * The caller's own context, kept apart from the themed wrapper; used to start the viewer and
     * the picker and to check whether the Activity is finishing.
     */
    private Context context;

    public SharePromotionDialog(Context context) {
        super(new ContextThemeWrapper(context, R.style.AlertDialogCustom));
        setCanceledOnTouchOutside(false);
        // The title feature must be requested before setContentView, and the layout must be set
        // before binding finds the views in it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_promotion);
        ButterKnife.bind(this, this);
        setTransparentBackground();
        // Must run after binding because it uses learnMore. The underline flag is ORed into the
        // existing paint flags so the other flags are kept.
        setUnderlineText();
        this.context = context;
        this.presenter = new SharePromotionPresenter(this, DataManager.INSTANCE);
        // Must run after the presenter exists. It calls updateTexts straight away, so referNow and
        // learnMore must already be bound.
        this.presenter.getTextsRemoteConfig();
    }

    public void setImageKey(String imageKey) {
        presenter.getImageUrl(imageKey);
    }

    /**
     * Call this before the link can be clicked. A null or empty URL falls back to the remote
     * config value.
     */
    public void setLearnMoreUrl(String learnMoreUrl) {
        presenter.setLearnMoreUrl(learnMoreUrl);
    }

    public void setAfCampaignName(String afCampaignName) {
        presenter.setAfCampaignName(afCampaignName);
    }

    private void setTransparentBackground() {
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(
                    new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
    }

    private void setUnderlineText() {
        learnMore.setPaintFlags(learnMore.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    @Override
    public void openWebView(String url) {
        try {
            // If no app can open the URL, the error is logged and reported and the popup stays
            // open.
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url));
            context.startActivity(intent);
        } catch (Exception e) {
            Timber.e(e, "cannot load the url: %s", url);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void loadImage(String imageUrl, int width, int height, Callback callback) {
        Picasso.get()
                .load(imageUrl)
                .resize(width, height)
                .into(image, callback);
    }

    @Override
    public void referNow(Intent intent) {
        ((Activity)context).startActivityForResult(intent, REQUEST_SHARE_APP);
    }

    @Override
    public void updateTexts(String referNowText, String learnMoreText) {
        referNow.setText(referNowText);
        learnMore.setText(learnMoreText);
    }

    @Override
    public void show() {
        // Skips showing, logging and message removal when the Activity is finishing, because a
        // window cannot be shown over it.
        if(!((Activity)context).isFinishing()) {
            super.show();
            EventUtils.logEvent("promotion_screen");
            try{
                MessageManager.getInstance().removeMessage("share_promotion_popup");
            }catch (Exception e) {
                Timber.e(e);
                FirebaseCrashlytics.getInstance().recordException(e);
            }

        }
    }

    @OnClick(R.id.close)
    void onCheckLaterClicked() {
        presenter.onCloseClicked();
    }

    @OnClick(R.id.learn_more)
    void onLearnMoreClicked() {
        presenter.onLearnMoreClicked();
    }

    @OnClick(R.id.refer_now)
    void onReferNowClicked() {
        presenter.onReferNowClicked();
    }

    private void clear() {
        context = null;
    }
}
