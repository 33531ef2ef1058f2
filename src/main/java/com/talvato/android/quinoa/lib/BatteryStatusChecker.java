/*
 * Reports whether the battery is at or below 15 percent while not charging, reading the sticky
 * ACTION_BATTERY_CHANGED intent.
 */
package com.talvato.android.quinoa.lib;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class BatteryStatusChecker {

    static final double LOW_BATTERY_LEVEL = .15;
    static final Tracer TRACER = new Tracer("Sense360");

    public Boolean isBatteryLow(QuinoaContext context) {
        // Registering a null receiver only returns the current sticky battery intent and registers
        // nothing.
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        if(batteryStatus == null) {
            TRACER.traceError(new RuntimeException("Unable to get intent for low battery."));
        } else {
            int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            boolean isDeviceCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                    status == BatteryManager.BATTERY_STATUS_FULL;
            if (!isDeviceCharging) {
                int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

                double batteryLevel = -1;
                // Example: level 12 and scale 100 give 0.12, which is at or below 0.15, so the
                // result is true. If level or scale is missing, batteryLevel stays -1 and the
                // result is also true. Charging, full or a null intent gives false.
                if(level >= 0 && scale > 0) {
                    batteryLevel = level / (double) scale;
                }
                return batteryLevel <= LOW_BATTERY_LEVEL;
            }
        }
        return false;
    }
}
