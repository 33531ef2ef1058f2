package com.talvato.android.quinoa.lib.components.significantmotion;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.components.AppContext;
import com.talvato.android.quinoa.lib.components.ISensorComponentBuilder;
import com.talvato.android.quinoa.lib.components.ISensorEventProducer;
import com.talvato.android.quinoa.lib.components.SensorHelper;
import com.talvato.android.quinoa.lib.components.SensorTimestampConverter;
import com.talvato.android.quinoa.lib.components.UnableToBuildSensorProducerException;
import com.talvato.android.quinoa.lib.configuration.ConfigSection;

/**
 * Builds a SignificantMotionEventProducer. The trigger sensor needs no settings.
 */
public class SignificantMotionEventBuilder implements ISensorComponentBuilder {

    @Override
    public ISensorEventProducer build(ConfigSection configSection, AppContext appContext, QuinoaContext quinoaContext) {
        SensorHelper sensorHelper = quinoaContext.getSensorHelper();
        if (!sensorHelper.getSignificantMotion().isAvailable()) {
            throw new UnableToBuildSensorProducerException("Significant motion sensor is not supported by the device");
        }

        return new SignificantMotionEventProducer(sensorHelper, appContext, new SensorTimestampConverter());
    }
}
