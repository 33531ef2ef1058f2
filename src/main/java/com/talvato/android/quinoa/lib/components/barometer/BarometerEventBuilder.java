package com.talvato.android.quinoa.lib.components.barometer;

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
 * Creates a build method to create BarometerEventProducer based on existing configuration
 */
public class BarometerEventBuilder implements ISensorComponentBuilder
{

    /**
     * Builds a BarometerEventProducer based on the
     * given ConfigSection
     *
     * @param configSection      a ConfigSection to use to build the BarometerEventProducer
     * @param appContext         an AppContext instance of the current run time
     *                           parameters available
     * @param quinoaContext      a QuinoaContext which holds references
     *                           to helper classes
     * @return a new BarometerEventProducer instance
     */
    @Override
    public ISensorEventProducer build(ConfigSection configSection, AppContext appContext,
            QuinoaContext quinoaContext)
    {
        // Note the key is "interval", not "intervalMs". A missing or non-positive value fails with
        // a RuntimeException before the sensor check, so bad config is reported even without a
        // barometer.
        Long interval = configSection.getLongValue("interval");
        if (interval == null)
        {
            throw new RuntimeException("The config key interval must be present");
        }

        if (interval <= 0)
        {
            throw new RuntimeException("interval must be greater than zero");
        }

        // Devices without a barometer get UnableToBuildSensorProducerException rather than a
        // producer that would never receive readings.
        if (!quinoaContext.getSensorHelper().getBarometer().isAvailable())
        {
            // Throwing up an exception as no point building if sensor not available on
            // devices
            throw new UnableToBuildSensorProducerException("Barometer is not supported by the device");
        }
        // The interval is narrowed to int. That one value sets both the sampling period passed at
        // registration and the helper the producer checks before forwarding each reading.
        int roundedTime = (int)interval.longValue();
        int rateUs = (int) TimeConstants.MICROSECOND.numMs(roundedTime);
        TimeIntervalHelper timeIntervalHelper = new TimeIntervalHelper(roundedTime);

        return new BarometerEventProducer(appContext, rateUs, new SensorTimestampConverter(), timeIntervalHelper);
    }
}
