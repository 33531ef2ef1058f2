package com.quanovia.quanovia.utils;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Converts sizes for code that lays views out by hand.
 */
public final class SizeUtils {

    private SizeUtils() {
    }

    /**
     * Pixels for the given density-independent size on this device's screen, rounded down.
     */
    public static int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }
}
