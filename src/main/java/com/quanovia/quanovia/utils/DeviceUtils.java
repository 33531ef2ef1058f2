/*
 * Reads device facts from the App instance: total RAM through ActivityManager, and a density
 * bucket chosen from the display's scale factor.
 */
package com.quanovia.quanovia.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.quanovia.quanovia.App;

/**
 * Utility methods for device specifications
 */
public class DeviceUtils {

    private DeviceUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * Returns total memory in bytes, or 0 when the activity service is unavailable.
     */
    public static long getRAMSize() {
        Context context = App.getInstance();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        if (null != activityManager) {
            activityManager.getMemoryInfo(memoryInfo);
            return memoryInfo.totalMem;
        }
        return 0;
    }

    /**
     * Checks thresholds from highest down, so each density falls into the largest bucket it
     * reaches; for example 2.625 gives xhdpi and anything under 1.0 gives ldpi.
     */
    public static eDensity getDensityName() {
        float density = App.getInstance().getResources().getDisplayMetrics().density;
        if (density >= 4.0) {
            return eDensity.xxxhdpi;
        }
        if (density >= 3.0) {
            return eDensity.xxhdpi;
        }
        if (density >= 2.0) {
            return eDensity.xhdpi;
        }
        if (density >= 1.5) {
            return eDensity.hdpi;
        }
        if (density >= 1.0) {
            return eDensity.mdpi;
        }
        return eDensity.ldpi;
    }

    public enum eDensity {
        xxxhdpi, xxhdpi, xhdpi, hdpi, mdpi, ldpi
    }
}
