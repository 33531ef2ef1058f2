package com.quanovia.quanovia.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.quanovia.quanovia.R;

/**
 * This is going to add a divider between the items that is going to be shown to the user
 */
public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {
    private Drawable mDivider;

    /**
     * get the line_divider from the resources and converts it to drawable
     *
     * @param context is required to access the resources
     */
    public SimpleDividerItemDecoration(Context context) {
        // The drawable is loaded once here, and every divider draws with that same instance.
        mDivider = context.getResources().getDrawable(R.drawable.line_divider);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        /* gets the position of the left end and the right end */
        int left = parent.getPaddingLeft();
        // Dividers run from the left padding to the right padding, so they line up with the
        // content, not the full view width.
        int right = parent.getWidth() - parent.getPaddingRight();

        /* iterate and draw the dividers between the list items */
        for (int i = 0, childCount = parent.getChildCount(); i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider begins below the child's bottom margin. For example, bottom 100 plus
            // margin 8 with a 2px drawable gives bounds 108 to 110.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + mDivider.getIntrinsicHeight();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }
}
