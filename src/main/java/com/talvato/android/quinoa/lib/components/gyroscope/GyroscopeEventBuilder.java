package com.talvato.android.quinoa.lib.components.gyroscope;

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
 * Builds a GyroscopeEventProducer sampling at the "intervalMs" of the section.
 */
public class GyroscopeEventBuilder implements ISensorComponentBuilder {

    @Override
    public ISensorEventProducer build(ConfigSection configSection, AppContext appContext, QuinoaContext quinoaContext) {
        long intervalMs = SensorIntervalConfig.getRequiredInterval(configSection, "intervalMs");

        if (!quinoaContext.getSensorHelper().getGyroscope().isAvailable()) {
            throw new UnableToBuildSensorProducerException("Gyroscope is not supported by the device");
        }

        int rateUs = (int) TimeConstants.MICROSECOND.numMs((int) intervalMs);
        return new GyroscopeEventProducer(appContext, rateUs, new SensorTimestampConverter());
    }
}
