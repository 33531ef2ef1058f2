/*
 * Shows a non-cancelable dialog after a failed detection, with texts, image and buttons chosen
 * from the failure reason. updateText turns the reason into remote-config keys and a drawable
 * name, falling back to generic texts and an unknown-error image. ERR_NO_TV gets a different set
 * of buttons from every other reason, and the other reasons also clear the channel repository.
 * Each click calls the matching listener method and then dismisses the dialog; every button except
 * check-quicktune also logs an event.
 */
package com.quanovia.quanovia.detection;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.quanovia.quanovia.App;
import com.quanovia.quanovia.R;
import com.quanovia.quanovia.data.network.ChannelsRepository;
import com.quanovia.quanovia.databinding.DialogUnsuccessDetectionMsgBinding;
import com.quanovia.quanovia.utils.EventUtils;
import com.quanovia.quanovia.utils.FirebaseCfg;

public class UnSuccessDetectionDialog extends Dialog implements View.OnClickListener {

    /**
     * Receives every button action and is called without a null check, so it must not be null.
     */
    private final UnSuccessDetectionListener listener;
    private DialogUnsuccessDetectionMsgBinding binding;

    /**
     * Stays null when no reason is given; event bundles then carry a null reason.
     */
    private String failureReason;

    public UnSuccessDetectionDialog(Context context, String failureReason, UnSuccessDetectionListener listener) {
        super(context);
        this.listener = listener;

        // A null reason leaves the field null, and updateText then treats it as an unknown reason.
        if (failureReason != null) {
            this.failureReason = failureReason;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setBackground();
        binding = DialogUnsuccessDetectionMsgBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setCancelable(false);
        setupView();
        // updateText writes into the binding's views, so it must run after binding is assigned
        // above.
        updateText();
        binding.scanAgain.setOnClickListener(this);
        binding.cancel.setOnClickListener(this);
        binding.tips.setOnClickListener(this);
        binding.availableChannels.setOnClickListener(this);
        binding.checkQuicktune.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 265 dp in pixels, capped at the screen width; e.g. at density 3.0 that is 795 px, so on
        // a 720 px wide screen the dialog is 720 px wide.
        int width = (int) (265 * getContext().getResources().getDisplayMetrics().density);
        int dialogWindowWidth = Math.min(width, getContext().getResources().getDisplayMetrics().widthPixels);
        Window window = getWindow();
        if (window != null) {
            window.setLayout(dialogWindowWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    private void updateText() {
        // The lowercased reason forms the lookup names; e.g. ERR_NO_TV gives
        // asset_detect_error_err_no_tv_title_text, asset_detect_error_err_no_tv_body_text and the
        // drawable img_err_no_tv.
        String reason = failureReason != null ? failureReason.toLowerCase() : "";
        String scanErrorId = "asset_detect_error_" + reason + "_title_text";
        String scanErrorMessageId = "asset_detect_error_" + reason + "_body_text";
        int drawableId = App.getInstance().getResources().getIdentifier("img_" + reason, "drawable", App.getInstance().getPackageName());
        // getIdentifier returns 0 when no drawable has that name, so an unrecognised reason shows
        // the generic unknown-error image.
        if (drawableId == 0) {
            binding.image.setImageResource(R.drawable.img_err_unknown);
        } else {
            binding.image.setImageResource(drawableId);
        }
        binding.scanAgain.setText(FirebaseCfg.getString("asset_generic_scan_again_text"));
        binding.tips.setText(FirebaseCfg.getString("asset_menu_tips_text"));
        binding.availableChannels.setText(FirebaseCfg.getString("asset_supported_channels_text"));
        binding.cancel.setText(FirebaseCfg.getString("asset_generic_cancel_text"));

        String title = FirebaseCfg.getString(scanErrorId);
        String body = FirebaseCfg.getString(scanErrorMessageId);

        // Generic texts are used only when both lookups are empty; if just one has text, it is
        // shown next to an empty counterpart.
        if (title.isEmpty() && body.isEmpty()) {
            binding.title.setText(FirebaseCfg.getString("asset_unsuccessful_detection_popup_title_text"));
            binding.body.setText(FirebaseCfg.getString("asset_unsuccessful_detection_popup_body_text"));
        } else {
            binding.title.setText(title);
            binding.body.setText(body);
        }

        // The reason is compared as given, not lowercased, so only the exact string ERR_NO_TV
        // takes this branch; a null reason takes the other one.
        if ("ERR_NO_TV".equals(failureReason)) {
            // In this branch the check-quicktune button keeps whatever visibility the layout gives
            // it.
            binding.scanAgain.setVisibility(View.VISIBLE);
            binding.tips.setVisibility(View.VISIBLE);
            binding.availableChannels.setVisibility(View.VISIBLE);
            binding.cancel.setVisibility(View.VISIBLE);
        } else {
            // Every other reason empties the channel repository and then overwrites the title and
            // body set above with one error title and an empty body.
            ChannelsRepository.INSTANCE.clear();

            binding.title.setText(FirebaseCfg.getString("asset_detect_error_text"));
            binding.body.setText("");

            binding.checkQuicktune.setText(FirebaseCfg.getString("asset_detect_error_check_quicktune_button_text"));
            binding.checkQuicktune.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only logs that the error screen was shown, tagged with the reason.
     */
    private void setupView() {
        Bundle bundle = new Bundle();
        bundle.putString("reason", failureReason);
        EventUtils.logEvent("detect_error_screen", bundle);
    }

    private void setBackground() {
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.round_rect_dialog_background);
        }
    }

    @Override
    public void onClick(View v) {
        // The same reason bundle goes with every logged action; the check-quicktune case logs
        // nothing.
        Bundle bundle = new Bundle();
        bundle.putString("reason", failureReason);

        switch (v.getId()) {
            case R.id.scan_again:
                EventUtils.logEvent("detect_error_scan_again", bundle);
                listener.scanAgainAction();
                break;
            case R.id.available_channels:
                EventUtils.logEvent("detect_error_available_channels", bundle);
                listener.viewAvailableChannelsAction();
                break;
            case R.id.cancel:
                EventUtils.logEvent("detect_error_cancel", bundle);
                listener.cancel();
                break;
            case R.id.tips:
                EventUtils.logEvent("detect_error_tips", bundle);
                listener.startTipsScreen();
                break;
            case R.id.check_quicktune:
                listener.checkQuicktune();
                break;
        }

        // Each of the five registered buttons has a case, so the dialog always closes after the
        // listener has been called.
        dismiss();
    }

    public interface UnSuccessDetectionListener {
        void viewAvailableChannelsAction();
        void startTipsScreen();
        void scanAgainAction();
        void checkQuicktune();
        void cancel();
    }
}
