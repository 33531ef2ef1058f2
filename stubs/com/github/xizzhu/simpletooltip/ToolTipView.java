/*
 * Stand-in for xizzhu's simple-tool-tip (com.github.xizzhu:simple-tool-tip, JCenter only, not
 * served by any registry): shows the tool tip in a popup beside its anchor view (above it for
 * Gravity.TOP, else below); a tap on it closes it.
 */
package com.github.xizzhu.simpletooltip;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class ToolTipView {
    private final Context context;
    private final View anchorView;
    private final ToolTip toolTip;
    private final int gravity;
    private PopupWindow popupWindow;

    private ToolTipView(Builder builder) {
        context = builder.context;
        anchorView = builder.anchorView;
        toolTip = builder.toolTip;
        gravity = builder.gravity;
    }

    public void show() {
        TextView textView = new TextView(context);
        textView.setText(toolTip.text);
        textView.setTextColor(toolTip.textColor);
        if (toolTip.textSize > 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolTip.textSize);
        }
        textView.setPadding(toolTip.leftPadding, toolTip.topPadding, toolTip.rightPadding, toolTip.bottomPadding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(toolTip.backgroundColor);
        background.setCornerRadius(toolTip.cornerRadius);
        textView.setBackground(background);
        textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        popupWindow = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setOnClickListener(v -> remove());
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        int y = gravity == Gravity.TOP
                ? location[1] - textView.getMeasuredHeight()
                : location[1] + anchorView.getHeight();
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0], y);
    }

    public void remove() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    public static class Builder {
        private final Context context;
        private View anchorView;
        private ToolTip toolTip;
        private int gravity = Gravity.BOTTOM;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder withAnchor(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public Builder withToolTip(ToolTip toolTip) {
            this.toolTip = toolTip;
            return this;
        }

        public Builder withGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public ToolTipView build() {
            return new ToolTipView(this);
        }
    }
}
