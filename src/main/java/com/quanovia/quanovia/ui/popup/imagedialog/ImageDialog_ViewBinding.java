/*
 * Connects ImageDialog to its layout. It fills image and itemsContainer and routes taps on
 * R.id.close to onCheckLaterClicked through a debouncing listener, which drops rapid repeated
 * taps; unbind undoes all of this.
 */
package com.quanovia.quanovia.ui.popup.imagedialog;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quanovia.quanovia.R;

public class ImageDialog_ViewBinding implements Unbinder {
    private ImageDialog target;

    private View view7f0900a0;

    public ImageDialog_ViewBinding(ImageDialog target) {
        // This form looks up views in the dialog window's decor view, so setContentView must
        // already have run.
        this(target, target.getWindow().getDecorView());
    }

    public ImageDialog_ViewBinding(ImageDialog target, View source) {
        this.target = target;

        View view;
        // A missing view or a view of the wrong type throws during binding instead of leaving the
        // field null.
        target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", AppCompatImageView.class);
        target.itemsContainer = Utils.findRequiredViewAsType(source, R.id.items_container, "field 'itemsContainer'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.close, "method 'onCheckLaterClicked'");
        // Kept so that unbind can detach the listener.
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
        ImageDialog target = this.target;
        // Calling unbind a second time throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.image = null;
        target.itemsContainer = null;

        view7f0900a0.setOnClickListener(null);
        view7f0900a0 = null;
    }
}
