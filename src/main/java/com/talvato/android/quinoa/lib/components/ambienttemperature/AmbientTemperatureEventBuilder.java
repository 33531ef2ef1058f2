package com.talvato.android.quinoa.lib.components.ambienttemperature;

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
 * Reads the ambient temperature settings from a config section. A producer is built only when the
 * config is valid and the device has the sensor.
 */
public class AmbientTemperatureEventBuilder implements ISensorComponentBuilder
{
    /**
     * Builds a AmbientTemperatureEventProducer based on the given ConfigSection
     *
     * @param configSection      a ConfigSection to use to build a AmbientTemperatureEventProducer
     * @param appContext         an AppContext instance of the current run time
     *                           parameters available
     * @param quinoaContext      a QuinoaContext which holds references
     *                           to helper classes
     * @return a new AmbientTemperatureEventProducer instance
     */
    @Override
    public ISensorEventProducer build(final ConfigSection configSection, final AppContext appContext,
            final QuinoaContext quinoaContext)
    {
        // A missing or non-positive interval fails with a RuntimeException before the sensor
        // check. Bad config is therefore reported even on devices without the sensor.
        Long intervalMs = configSection.getLongValue("intervalMs");
        if (intervalMs == null)
        {
            throw new RuntimeException("The config key intervalMs must be present");
        }

        if (intervalMs <= 0)
        {
            throw new RuntimeException("intervalMs must be greater than zero");
        }

        if (!quinoaContext.getSensorHelper().getAmbientTemperature().isAvailable())
        {
            // Throwing up an exception as no point building if sensor not available on
            // devices
            throw new UnableToBuildSensorProducerException("Ambient Temperature sensor is not supported by the device");
        }

        // The interval is narrowed to int. That one value sets both the sampling period passed at
        // registration and the helper the producer checks before forwarding each reading.
        int roundedTime = (int)intervalMs.longValue();
        int rateUs = (int) TimeConstants.MICROSECOND.numMs(roundedTime);
        TimeIntervalHelper timeIntervalHelper = new TimeIntervalHelper(roundedTime);

        return new AmbientTemperatureEventProducer(appContext, rateUs, new SensorTimestampConverter(), timeIntervalHelper);
    }
}
