/*
 * Validates the geomagnetic-field configuration and assembles a GeomagneticFieldEventProducer. The
 * "interval" key must exist and be positive, and the device's geomagnetic sensor must report
 * available. Only then is the interval turned into both the sensor rate and the TimeIntervalHelper
 * that gates delivered events.
 */
package com.talvato.android.quinoa.lib.components.geomagneticfield;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.TimeConstants;
import com.talvato.android.quinoa.lib.components.AppContext;
import com.talvato.android.quinoa.lib.components.ISensorComponentBuilder;
import com.talvato.android.quinoa.lib.components.ISensorEventProducer;
import com.talvato.android.quinoa.lib.components.SensorTimestampConverter;
import com.talvato.android.quinoa.lib.components.UnableToBuildSensorProducerException;
import com.talvato.android.quinoa.lib.configuration.ConfigSection;
import com.talvato.android.quinoa.lib.helpers.TimeIntervalHelper;

public class GeomagneticFieldEventBuilder implements ISensorComponentBuilder
{
    @Override
    public ISensorEventProducer build(ConfigSection configSection, AppContext appContext,
                                      QuinoaContext quinoaContext)
    {
        Long interval = configSection.getLongValue("interval");
        if (interval == null)
        {
            // A missing key and a non-positive value raise plain RuntimeExceptions, while an
            // unavailable sensor raises a distinct UnableToBuildSensorProducerException. Callers
            // can therefore tell a configuration error from an unsupported device.
            throw new RuntimeException("The config key interval must be present");
        } else if (interval <= 0)
        {
            throw new RuntimeException("interval must be greater than zero");
        }

        if (!quinoaContext.getSensorHelper().getGeomagneticField().isAvailable())
        {
            throw new UnableToBuildSensorProducerException(
                    "Geomagnetic Field sensor is not supported by the device"
            );
        }

        // The same interval value feeds both the rate handed to the sensor registration and the
        // TimeIntervalHelper gate applied to each reading.
        long intervalValue = (int) interval.longValue();
        int rateUs = (int) TimeConstants.MICROSECOND.numMs(intervalValue);
        SensorTimestampConverter timestampConverter = new SensorTimestampConverter();
        TimeIntervalHelper timeIntervalHelper = new TimeIntervalHelper(intervalValue);
        return new GeomagneticFieldEventProducer(appContext, rateUs, timestampConverter, timeIntervalHelper);
    }
}
