/*
 * Connects SharePromotionDialog to its layout. It fills learnMore, image and referNow and routes
 * taps on learn_more, refer_now and close to the dialog's three click handlers. Each clickable
 * view is also kept in a field so that unbind can remove its listener. unbind may run only once,
 * and afterwards the dialog's bound fields are null.
 */
package com.quanovia.quanovia.ui.popup.promotiondialog;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quanovia.quanovia.R;

public class SharePromotionDialog_ViewBinding implements Unbinder {
    private SharePromotionDialog target;

    private View view7f09015b;
    private View view7f0901ff;
    private View view7f0900a0;

    public SharePromotionDialog_ViewBinding(SharePromotionDialog target) {
        // This form looks up views in the dialog window's decor view, so setContentView must
        // already have run.
        this(target, target.getWindow().getDecorView());
    }

    public SharePromotionDialog_ViewBinding(SharePromotionDialog target, View source) {
        this.target = target;

        View view;
        // The view is both a field and a click target, so it is looked up once and then cast; a
        // missing view or the wrong type throws.
        view = Utils.findRequiredView(source, R.id.learn_more, "field 'learnMore' and method 'onLearnMoreClicked'");
        target.learnMore = Utils.castView(view, R.id.learn_more, "field 'learnMore'", TextView.class);
        view7f09015b = view;
        // The debouncing listener drops rapid repeated taps, so a quick double tap on the link
        // runs onLearnMoreClicked only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onLearnMoreClicked();
            }
        });
        // image is only a field and gets no click handler.
        target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", AppCompatImageView.class);
        view = Utils.findRequiredView(source, R.id.refer_now, "field 'referNow' and method 'onReferNowClicked'");
        target.referNow = Utils.castView(view, R.id.refer_now, "field 'referNow'", Button.class);
        view7f0901ff = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onReferNowClicked();
            }
        });
        // close is bound only to a method, so no dialog field is set for it.
        view = Utils.findRequiredView(source, R.id.close, "method 'onCheckLaterClicked'");
        view7f0900a0 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCheckLaterClicked();
            }
        });
    }

    @Override
    public void unbind() {
        SharePromotionDialog target = this.target;
        // Calling unbind a second time throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.learnMore = null;
        target.image = null;
        target.referNow = null;

        // Removing the listeners stops these views from calling back into the dialog after
        // unbinding.
        view7f09015b.setOnClickListener(null);
        view7f09015b = null;
        view7f0901ff.setOnClickListener(null);
        view7f0901ff = null;
        view7f0900a0.setOnClickListener(null);
        view7f0900a0 = null;
    }
}
