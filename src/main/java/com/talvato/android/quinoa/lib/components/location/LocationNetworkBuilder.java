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
 * Builds a producer of the network location provider. Like LocationGpsBuilder it returns null
 * when either interval is missing.
 */
public class LocationNetworkBuilder implements ISensorComponentBuilder {
    private static final Tracer TRACER = new Tracer("LocationNetworkBuilder");

    @Override
    public ISensorEventProducer build(ConfigSection configSection, AppContext applicationContext, QuinoaContext quinoaContext) {
        try {
            Long minTimeInterval = configSection.getLongValue("minTimeInterval");
            Float minDistanceInterval = configSection.getFloatValue("minDistanceInterval");

            if (minTimeInterval == null || minDistanceInterval == null) {
                throw new InvalidConfigurationException("minTimeInterval and minDistanceInterval is required");
            }

            return new LocationProviderEventProducer(quinoaContext, applicationContext, LocationManager.NETWORK_PROVIDER,
                    SensorComponentType.LOCATION_NETWORK_PROVIDER, SensorEventType.NETWORK_LOCATION_CHANGED,
                    "NetworkProvider", minTimeInterval, minDistanceInterval);
        } catch (InvalidConfigurationException e) {
            TRACER.traceError(e);
            return null;
        }
    }
}
