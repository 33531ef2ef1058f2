/*
 * Builds a LocationGpsEventProducer from the minTimeInterval and minDistanceInterval config
 * values. If either value is missing, build traces an InvalidConfigurationException and returns
 * null instead of throwing, so callers must handle a null producer.
 */
package com.talvato.android.quinoa.lib.components.location;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.components.AppContext;
import com.talvato.android.quinoa.lib.components.ISensorComponentBuilder;
import com.talvato.android.quinoa.lib.components.ISensorEventProducer;
import com.talvato.android.quinoa.lib.components.InvalidConfigurationException;
import com.talvato.android.quinoa.lib.configuration.ConfigSection;

/**
 * Builds a location gps producer
 */
public class LocationGpsBuilder implements ISensorComponentBuilder {
    private static final Tracer TRACER = new Tracer("LocationGpsBuilder");

    @Override
    public ISensorEventProducer build(ConfigSection configSection, AppContext applicationContext, QuinoaContext quinoaContext) {
        try {
            Long minTimeInterval = configSection.getLongValue("minTimeInterval");
            Float minDistanceInterval = configSection.getFloatValue("minDistanceInterval");

            if (minTimeInterval == null || minDistanceInterval == null) {
                // Only presence is checked; zero or negative values reach the producer unchanged.
                throw new InvalidConfigurationException("minTimeInterval and minDistanceInterval is required");
            }

            return new LocationGpsEventProducer(quinoaContext, applicationContext, minTimeInterval, minDistanceInterval);
        } catch (InvalidConfigurationException e) {
            TRACER.traceError(e);
            return null;
        }
    }
}
