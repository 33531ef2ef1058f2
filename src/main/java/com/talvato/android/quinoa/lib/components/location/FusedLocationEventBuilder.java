package com.talvato.android.quinoa.lib.components.location;

import com.google.android.gms.location.LocationRequest;
import com.talvato.android.quinoa.lib.PermissionChecker;
import com.talvato.android.quinoa.lib.PermissionUtils;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.components.AppContext;
import com.talvato.android.quinoa.lib.components.ISensorComponentBuilder;
import com.talvato.android.quinoa.lib.components.ISensorEventProducer;
import com.talvato.android.quinoa.lib.components.SensorIntervalConfig;
import com.talvato.android.quinoa.lib.components.UnableToBuildSensorProducerException;
import com.talvato.android.quinoa.lib.configuration.ConfigSection;

/**
 * Builds a FusedLocationEventProducer from "interval" (required), "fastestInterval" (defaults to
 * the interval) and "priority" (a LocationRequest priority, balanced power by default).
 */
public class FusedLocationEventBuilder implements ISensorComponentBuilder {

    @SuppressWarnings("deprecation")
    @Override
    public ISensorEventProducer build(ConfigSection configSection, AppContext appContext, QuinoaContext quinoaContext) {
        long interval = SensorIntervalConfig.getRequiredInterval(configSection, "interval");
        Long fastestInterval = configSection.getLongValue("fastestInterval");
        Integer priority = configSection.getIntegerValue("priority");

        if (!new PermissionChecker(new PermissionUtils(), false).isLocationGranted(quinoaContext.getContext())) {
            throw new UnableToBuildSensorProducerException("Location permission is required for this component");
        }

        LocationRequest locationRequest = LocationRequest.create()
                .setInterval(interval)
                .setFastestInterval(fastestInterval != null ? fastestInterval : interval)
                .setPriority(priority != null ? priority : LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        return new FusedLocationEventProducer(quinoaContext, appContext, locationRequest);
    }
}
