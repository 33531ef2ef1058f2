/*
 * Shows a non-cancelable alert before the boost volume popup. The title, body and both button
 * labels come from remote config. Either button dismisses the dialog and then opens the popup
 * through the home fragment, passing along the view given at construction. "Don't show" also
 * stores a preference flag first.
 */
package com.quanovia.quanovia.ui.popup;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.preference.PowerPreference;
import com.quanovia.quanovia.R;
import com.quanovia.quanovia.mainscreen.HomeFragment;
import com.quanovia.quanovia.utils.FirebaseCfg;

public class BoostVolumeAlertDialog extends Dialog {
    private final HomeFragment homeFragment;
    private final View view;

    public BoostVolumeAlertDialog(Context context, HomeFragment homeFragment, View view) {
        super(context);

        this.homeFragment = homeFragment;
        this.view = view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setBackground();
        setContentView(R.layout.diaog_boost_valume_alert);

        ((TextView) findViewById(R.id.title)).setText(FirebaseCfg.getString("asset_boost_volume_dialog_title_text"));
        ((TextView) findViewById(R.id.body)).setText(FirebaseCfg.getString("asset_boost_volume_dialog_body_text"));
        ((TextView) findViewById(R.id.cancel)).setText(FirebaseCfg.getString("asset_boost_volume_dialog_cancel_text"));
        ((TextView) findViewById(R.id.dontShow)).setText(FirebaseCfg.getString("asset_boost_volume_dialog_do_not_show_text"));

        // Back and outside touches can't close it, so only the two buttons do.
        setCancelable(false);

        // Binding runs after setContentView, so the clickable views already exist when the
        // generated binding looks them up.
        ButterKnife.bind(this, this);
    }

    @OnClick(R.id.cancel)
    void onCacledClicked() {
        dismiss();
        homeFragment.showBoostVolumePopup(view);
    }

    @OnClick(R.id.dontShow)
    void onDontShowClicked() {
        // The flag is written before dismissing; both paths still go on to show the popup right
        // away.
        PowerPreference.getDefaultFile().put("hide_boost_volume_alert", true);
        dismiss();
        homeFragment.showBoostVolumePopup(view);
    }

    private void setBackground() {
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.round_rect_dialog_background);
        }
    }
}
