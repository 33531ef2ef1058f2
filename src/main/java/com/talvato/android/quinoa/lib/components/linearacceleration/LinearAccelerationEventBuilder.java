/*
 * Reads the intervalMs setting from a config section and rejects it when it is missing or not
 * positive. It also rejects a device without the linear acceleration sensor, then builds a
 * LinearAccelerationEventProducer. The same interval feeds two places. It is converted through
 * TimeConstants.MICROSECOND into the rate given to the sensor registration. It is also passed to a
 * TimeIntervalHelper, which the producer uses to drop readings until the interval has passed.
 */
package com.talvato.android.quinoa.lib.components.linearacceleration;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.TimeConstants;
import com.talvato.android.quinoa.lib.components.AppContext;
import com.talvato.android.quinoa.lib.components.ISensorComponentBuilder;
import com.talvato.android.quinoa.lib.components.ISensorEventProducer;
import com.talvato.android.quinoa.lib.components.SensorTimestampConverter;
import com.talvato.android.quinoa.lib.components.UnableToBuildSensorProducerException;
import com.talvato.android.quinoa.lib.configuration.ConfigSection;
import com.talvato.android.quinoa.lib.helpers.TimeIntervalHelper;

/**
 * Builder for {@link LinearAccelerationEventProducer} components
 */
public class LinearAccelerationEventBuilder implements ISensorComponentBuilder {

    @Override
    public ISensorEventProducer build(ConfigSection configSection, AppContext applicationContext, QuinoaContext quinoaContext) {
        Long intervalMs = configSection.getLongValue("intervalMs");
        // A missing key raises a plain RuntimeException, while an unsupported sensor below raises
        // UnableToBuildSensorProducerException, so callers can tell a configuration problem from a
        // device problem.
        if (intervalMs == null) {
            throw new RuntimeException("The config key intervalMs must be present.");
        }

        // Zero is rejected along with negative values.
        if (intervalMs <= 0) {
            throw new RuntimeException("intervalMs must be greater than zero.");
        }

        // Ensure the Linear Acceleration sensor is available
        if (!quinoaContext.getSensorHelper().getLinearAcceleration().isAvailable()) {
            throw new UnableToBuildSensorProducerException("Linear Acceleration sensor is not supported by the device");
        }

        // The interval is narrowed to an int before use
        long interval = (int) intervalMs.longValue();
        int rateUs = (int)TimeConstants.MICROSECOND.numMs(interval);
        TimeIntervalHelper timeIntervalHelper = new TimeIntervalHelper(interval);
        // A fresh converter per producer; the producer hands it to every SensorEventWrapper it
        // creates.
        SensorTimestampConverter timestampConverter = new SensorTimestampConverter();

        return new LinearAccelerationEventProducer(applicationContext, rateUs, timestampConverter, timeIntervalHelper);
    }
}
