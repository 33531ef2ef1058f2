/*
 * Turns a config section into a light-sensor producer. It requires the "interval" key, rejects
 * values that are not positive, and fails when the device reports no light sensor. It then builds
 * a LightEventProducer whose sensor rate and dispatch throttle both come from that one interval.
 */
package com.talvato.android.quinoa.lib.components.light;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.TimeConstants;
import com.talvato.android.quinoa.lib.components.AppContext;
import com.talvato.android.quinoa.lib.components.ISensorComponentBuilder;
import com.talvato.android.quinoa.lib.components.ISensorEventProducer;
import com.talvato.android.quinoa.lib.components.SensorTimestampConverter;
import com.talvato.android.quinoa.lib.components.UnableToBuildSensorProducerException;
import com.talvato.android.quinoa.lib.configuration.ConfigSection;
import com.talvato.android.quinoa.lib.helpers.TimeIntervalHelper;

public class LightEventBuilder implements ISensorComponentBuilder
{
    @Override
    public ISensorEventProducer build(ConfigSection config,
                                      AppContext appContext,
                                      QuinoaContext quinoaContext)
    {
        // Checks run in order: a missing key or a value of zero or less throws RuntimeException,
        // and an unavailable sensor throws UnableToBuildSensorProducerException.
        Long interval = config.getLongValue("interval");
        if (interval == null)
        {
            throw new RuntimeException("The config key interval must be present");
        }

        if (interval <= 0)
        {
            throw new RuntimeException("interval must be greater than zero");
        }

        if (!quinoaContext.getSensorHelper().getLight().isAvailable())
        {
            throw new UnableToBuildSensorProducerException("Light sensor is not supported by the device");
        }

        // The same interval feeds both the rate handed to registerListener, converted through
        // TimeConstants.MICROSECOND, and the TimeIntervalHelper that drops events in
        // onSensorChanged.
        int rateUs = (int) TimeConstants.MICROSECOND.numMs((int) interval.longValue());
        TimeIntervalHelper timeIntervalHelper = new TimeIntervalHelper((int) interval.longValue());
        return new LightEventProducer(appContext, rateUs, new SensorTimestampConverter(), timeIntervalHelper);
    }

}
