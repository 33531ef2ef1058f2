/*
 * Full-screen, untitled dialog that shows a syncing text read from FirebaseCfg and fades in each
 * time it is shown.
 */
package com.quanovia.quanovia.utils.detection;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.quanovia.quanovia.databinding.DialogSyncProgressBinding;
import com.quanovia.quanovia.utils.AnimationUtils;
import com.quanovia.quanovia.utils.FirebaseCfg;

public class SyncProgressDialog extends Dialog {
    private final DialogSyncProgressBinding binding;

    public SyncProgressDialog(final Context context) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // Must come before setContentView, because Android rejects window feature requests once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.binding = DialogSyncProgressBinding.inflate(getLayoutInflater());
        setContentView(this.binding.getRoot());
        this.binding.syncText.setText(FirebaseCfg.getString("asset_quick_tune_syncing_text"));
    }

    @Override
    public void show() {
        // The window is shown first, so the container is on screen before AnimationUtils fades it
        // in.
        super.show();
        AnimationUtils.fadeIn(this.binding.syncContainer, 300);
    }
}
