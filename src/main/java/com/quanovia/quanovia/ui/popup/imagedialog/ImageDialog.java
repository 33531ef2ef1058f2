/*
 * Shows a borderless promotion popup whose picture URL and buttons come from remote config, and
 * passes its clicks to ImageDialogPresenter. The caller builds the dialog, then calls setImageKey.
 * The presenter loads the picture through loadImage, and the Picasso callback calls show only on
 * success and dismiss on failure, so the popup never appears without its picture. setButtons adds
 * one view per button to itemsContainer, and those clicks return through the presenter to
 * openWebView or referNow. The Context passed in must be an Activity, because show and referNow
 * cast it.
 */
package com.quanovia.quanovia.ui.popup.imagedialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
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
import com.quanovia.quanovia.data.network.model.MessageResponse;
import com.quanovia.quanovia.utils.EventUtils;
import com.quanovia.quanovia.utils.FirebaseCfg;

import java.util.List;

import timber.log.Timber;

public class ImageDialog extends Dialog implements ImageDialogView {
    /**
     * Request code for the picker started in referNow; the hosting Activity gets the chosen share
     * target back in onActivityResult under this code.
     */
    public static final int REQUEST_SHARE_APP = 10;

    @BindView(R.id.image)
    AppCompatImageView image;
    @BindView(R.id.items_container)
    LinearLayout itemsContainer;

    private final ImageDialogPresenter presenter;
    /**
     * The caller's own context, kept apart from the themed wrapper given to super; openWebView,
     * referNow, show and createButton all use it.
     */
    private Context context;

    public ImageDialog(Context context) {
        super(new ContextThemeWrapper(context, R.style.AlertDialogCustom));
        setCanceledOnTouchOutside(false);
        // The title feature must be requested before setContentView, which Android enforces. The
        // layout must be set before binding, which looks up R.id.image, R.id.items_container and
        // R.id.close in it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_image);
        ButterKnife.bind(this, this);
        setTransparentBackground();
        this.context = context;
        this.presenter = new ImageDialogPresenter(this, DataManager.INSTANCE);
    }

    /**
     * Starts the presenter's image lookup. Nothing is shown until the image loads, and a key
     * without a usable URL dismisses the dialog instead.
     */
    public void setImageKey(String imageKey) {
        presenter.getImageUrl(imageKey);
    }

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

    @Override
    public void openWebView(String url) {
        // If the viewer cannot start, for example because no app handles the URL, the error is
        // logged and sent to Crashlytics and the popup stays open.
        try {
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
        // Picasso scales the picture to the given pixel size and reports the result to callback,
        // which decides whether the dialog is shown.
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
    public void show() {
        // A window cannot be shown over a finishing Activity, so in that case everything is
        // skipped, including the event and the message removal.
        if(!((Activity)context).isFinishing()) {
            super.show();
            EventUtils.logEvent("promotion_screen");
            try {
                // Failures here are logged and reported but never rethrown, because the dialog is
                // already on screen.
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

    void onLearnMoreClicked(String url) {
        presenter.onLearnMoreClicked(url);
    }

    void onReferNowClicked() {
        presenter.onReferNowClicked();
    }

    /**
     * A null list adds nothing. A button whose view cannot be created or added is reported and
     * skipped, and the rest are still added in list order.
     */
    public void setButtons(List<MessageResponse.Button> buttons) {
        if (buttons != null) {
            for (MessageResponse.Button button : buttons) {
                try {
                    View view = createButton(button);
                    itemsContainer.addView(view);
                }catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
            Timber.d(buttons.toString());
        }
    }

    private View createButton(final MessageResponse.Button button) {
        View view = null;
        // The button's text field is a remote config key, not the label itself.
        String text = FirebaseCfg.getString(button.getText());
        try {
            // "text" inflates the link layout as a TextView and "button" inflates the share layout
            // as a Button; if either branch throws, the catch below falls back to the share
            // layout.
            if (button.getViewType().equals("text")) {
                view = LayoutInflater.from(context).inflate(R.layout.button_link, null);
                ((TextView)view).setText(text);
            }else if (button.getViewType().equals("button")) {
                view = LayoutInflater.from(context).inflate(R.layout.button_share, null);
                ((Button)view).setText(text);
            }
        }catch (Exception e) {
            view = LayoutInflater.from(context).inflate(R.layout.button_share, null);
            ((Button)view).setText(text);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // "link" reads the URL from remote config under button.getUrl() at click time and opens
        // it. "share" starts the share picker. Any other type gets no click listener.
        if (button.getType().equals("link")) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLearnMoreClicked(FirebaseCfg.getString(button.getUrl()));
                }
            });
        }else if (button.getType().equals("share")) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onReferNowClicked();
                }
            });
        }
        return view;
    }

    private void clear() {
        context = null;
    }

}
