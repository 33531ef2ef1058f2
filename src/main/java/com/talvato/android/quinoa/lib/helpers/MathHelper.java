package com.talvato.android.quinoa.lib.helpers;

/**
 * Prepares numbers for JSON output, which takes neither NaN nor infinity.
 */
public class MathHelper {

    /**
     * Widens through the decimal text, so 0.1f gives 0.1 and not 0.10000000149011612. NaN and
     * infinity give 0.
     */
    public static double toDouble(float value) {
        if (Float.isNaN(value) || Float.isInfinite(value)) {
            return 0;
        }
        return Double.parseDouble(Float.toString(value));
    }

    /**
     * NaN and infinity give 0; any other value is returned as it is.
     */
    public static double toDouble(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return 0;
        }
        return value;
    }
}
