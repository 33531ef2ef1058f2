package com.talvato.android.quinoa.lib.components.location;

import android.location.LocationManager;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.components.AppContext;
import com.talvato.android.quinoa.lib.components.ISensorComponentBuilder;
import com.talvato.android.quinoa.lib.components.ISensorEventProducer;
import com.talvato.android.quinoa.lib.components.InvalidConfigurationException;
import com.talvato.android.quinoa.lib.components.SensorComponentType;
import com.talvato.android.quinoa.lib.components.SensorEventType;
import com.talvato.android.quinoa.lib.configuration.ConfigSection;

/**
 * Builds a producer of the passive location provider, which reports the fixes other apps ask
 * for. Returns null when either interval is missing.
 */
public class LocationPassiveBuilder implements ISensorComponentBuilder {
    private static final Tracer TRACER = new Tracer("LocationPassiveBuilder");

    @Override
    public ISensorEventProducer build(ConfigSection configSection, AppContext applicationContext, QuinoaContext quinoaContext) {
        try {
            Long minTimeInterval = configSection.getLongValue("minTimeInterval");
            Float minDistanceInterval = configSection.getFloatValue("minDistanceInterval");

            if (minTimeInterval == null || minDistanceInterval == null) {
                throw new InvalidConfigurationException("minTimeInterval and minDistanceInterval is required");
            }

            return new LocationProviderEventProducer(quinoaContext, applicationContext, LocationManager.PASSIVE_PROVIDER,
                    SensorComponentType.LOCATION_PASSIVE_PROVIDER, SensorEventType.PASSIVE_LOCATION_CHANGED,
                    "PassiveProvider", minTimeInterval, minDistanceInterval);
        } catch (InvalidConfigurationException e) {
            TRACER.traceError(e);
            return null;
        }
    }
}
