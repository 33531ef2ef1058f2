package com.talvato.android.quinoa.lib.components.accelerometer;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.TimeConstants;
import com.talvato.android.quinoa.lib.components.AppContext;
import com.talvato.android.quinoa.lib.components.ISensorComponentBuilder;
import com.talvato.android.quinoa.lib.components.ISensorEventProducer;
import com.talvato.android.quinoa.lib.components.SensorIntervalConfig;
import com.talvato.android.quinoa.lib.components.SensorTimestampConverter;
import com.talvato.android.quinoa.lib.components.UnableToBuildSensorProducerException;
import com.talvato.android.quinoa.lib.configuration.ConfigSection;

/**
 * Builds an AccelerometerEventProducer sampling at the "intervalMs" of the section.
 */
public class AccelerometerEventBuilder implements ISensorComponentBuilder {

    @Override
    public ISensorEventProducer build(ConfigSection configSection, AppContext appContext, QuinoaContext quinoaContext) {
        long intervalMs = SensorIntervalConfig.getRequiredInterval(configSection, "intervalMs");

        if (!quinoaContext.getSensorHelper().getAccelerometer().isAvailable()) {
            throw new UnableToBuildSensorProducerException("Accelerometer is not supported by the device");
        }

        int rateUs = (int) TimeConstants.MICROSECOND.numMs((int) intervalMs);
        return new AccelerometerEventProducer(appContext, rateUs, new SensorTimestampConverter());
    }
}
