package com.quanovia.quanovia.ui.popup.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import butterknife.ButterKnife;

/**
 * Popup window over a layout of the subclass. The layout is inflated and its views bound before the
 * subclass constructor body runs, so a subclass can use its bound fields there. A touch outside
 * dismisses it.
 */
public abstract class BasePopup<P extends BasePopupPresenter> extends PopupWindow {
    protected final P presenter;

    public BasePopup(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(inflateLayout(), null);
        setContentView(view);
        ButterKnife.bind(this, view);
        presenter = createPresenter();
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                BasePopup.this.onDismiss();
            }
        });
    }

    protected abstract P createPresenter();

    /**
     * Layout resource of the popup's content.
     */
    protected abstract int inflateLayout();

    protected abstract void onDismiss();
}
