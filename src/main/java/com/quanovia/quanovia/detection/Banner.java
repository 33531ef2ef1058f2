/*
 * Draws the large logo as its background and sizes itself to the width it is offered, deriving its
 * height from the logo's aspect ratio.
 */
package com.quanovia.quanovia.detection;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.quanovia.quanovia.R;

public class Banner extends View {
    /**
     * Loaded in every constructor, before any measuring, so onMeasure can read its intrinsic size.
     */
    private final Drawable logo;

    public Banner(Context context) {
        super(context);
        logo = context.getResources().getDrawable(R.drawable.logo_large);
        setBackground(logo);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        logo = context.getResources().getDrawable(R.drawable.logo_large);
        setBackground(logo);
    }

    public Banner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        logo = context.getResources().getDrawable(R.drawable.logo_large);
        setBackground(logo);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the width from the spec whatever its mode and ignores the height spec; e.g. a
        // width of 1080 with a 400 by 200 logo gives 1080 * 200 / 400 = 540.
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);

        // calculate height based on original image aspect ratio
        int intrinsicHeight = logo.getIntrinsicHeight();
        int intrinsicWidth = logo.getIntrinsicWidth();
        // Multiplying before dividing means integer truncation happens only once; the logo must
        // report a positive intrinsic width for this division.
        int parentHeight = (parentWidth * intrinsicHeight) / intrinsicWidth;

        setMeasuredDimension(parentWidth, parentHeight);
    }
}
