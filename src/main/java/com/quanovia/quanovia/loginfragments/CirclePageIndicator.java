/*
 * Draws the page dots of a ViewPager, overriding the base indicator's drawing and long-side
 * measuring: dot centres sit four radii apart, inset 3 dp plus one radius from the short-side
 * padding. onDraw paints every page's dot with optional fill and outline, then the current-page
 * dot on top, moved with the scroll offset unless snapping; measureLong sizes the long side to fit
 * all dots unless given an exact size.
 */
package com.quanovia.quanovia.loginfragments;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import static android.widget.LinearLayout.HORIZONTAL;

public class CirclePageIndicator extends com.viewpagerindicator.CirclePageIndicator {
    /**
     * Screen density, used to turn the 3 dp short-side inset into pixels.
     */
    private float density;

    public CirclePageIndicator(Context context) {
        super(context);

        density = context.getResources().getDisplayMetrics().density;
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        density = context.getResources().getDisplayMetrics().density;
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mViewPager == null) {
            return;
        }
        final int count = mViewPager.getAdapter().getCount();
        if (count == 0) {
            return;
        }

        // Skips drawing while the current page index is not a valid position in the adapter.
        if (mCurrentPage >= count) {
            return;
        }

        int longSize;
        int paddingLong;
        int paddingShort;
        int shortPaddingBefore;
        if (mOrientation == HORIZONTAL) {
            longSize = getWidth();
            paddingLong = getPaddingLeft();
            paddingShort = getPaddingRight();
            shortPaddingBefore = getPaddingTop();
        } else {
            longSize = getHeight();
            paddingLong = getPaddingTop();
            paddingShort = getPaddingBottom();
            shortPaddingBefore = getPaddingLeft();
        }

        // threeRadius holds the centre-to-centre spacing, 4 × mRadius; with mRadius 5 that is 20.
        final float threeRadius = mRadius * 4;
        final float shortOffset = shortPaddingBefore + 3 * density + mRadius;
        float longOffset = mRadius + paddingLong;
        if (mCentered) {
            // Centring example: mRadius 5, 3 pages, width 200, no padding gives longOffset = 5 +
            // 100 - 30 = 75, so centres fall at 75, 95 and 115.
            longOffset += ((longSize - paddingLong - paddingShort) / 2.0f) - ((count * threeRadius) / 2.0f);
        }

        float dX;
        float dY;

        float pageFillRadius = mRadius;
        // The fill radius shrinks by half the stroke width so the fill sits inside the outline;
        // with mRadius 5 and stroke 2 it becomes 4.
        if (mPaintStroke.getStrokeWidth() > 0) {
            pageFillRadius -= mPaintStroke.getStrokeWidth() / 2.0f;
        }

        //Draw stroked circles
        for (int iLoop = 0; iLoop < count; iLoop++) {
            float drawLong = longOffset + (iLoop * threeRadius);
            if (mOrientation == HORIZONTAL) {
                dX = drawLong;
                dY = shortOffset;
            } else {
                dX = shortOffset;
                dY = drawLong;
            }
            // Only paint fill if not completely transparent
            if (mPaintPageFill.getAlpha() > 0) {
                canvas.drawCircle(dX, dY, pageFillRadius, mPaintPageFill);
            }

            // Only paint stroke if a stroke width was non-zero
            if (pageFillRadius != mRadius) {
                canvas.drawCircle(dX, dY, mRadius, mPaintStroke);
            }
        }

        //Draw the filled circle according to the current scroll
        float cx = (mSnap ? mSnapPage : mCurrentPage) * threeRadius;
        // Outside snap mode the dot follows the scroll: on page 1 with offset 0.5 and spacing 20,
        // cx = 20 + 10 = 30, halfway between the second and third dots. The offset is not added
        // when the current page is the last one and mSnapPage is 0.
        if (!mSnap && (mCurrentPage != count - 1 || mSnapPage != 0)) {
            cx += mPageOffset * threeRadius;
        }
        if (mOrientation == HORIZONTAL) {
            dX = longOffset + cx;
            dY = shortOffset;
        } else {
            dX = shortOffset;
            dY = longOffset + cx;
        }
        canvas.drawCircle(dX, dY, mRadius, mPaintFill);
    }

    @Override
    protected int measureLong(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY || mViewPager == null) {
            //We were told how big to be
            result = specSize;
        } else {
            //Calculate the width according the views count
            final int count = mViewPager.getAdapter().getCount();
            // Fits all dots: padding plus (count - 1) spacings plus one diameter; 3 pages with
            // mRadius 5 give 40 + 10 = 50 pixels plus padding.
            result = (int) (getPaddingLeft() + getPaddingRight() + (count - 1) * 4 * mRadius + 2 * mRadius);
            if (specMode == MeasureSpec.AT_MOST) {
                //Respect AT_MOST value if that was what is called for by measureSpec
                result = Math.min(result, specSize);
            }
        }

        return result;
    }
}
