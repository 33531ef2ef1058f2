/*
 * Turns a config section into a relative humidity producer. It reads intervalMs and rejects a
 * missing or non-positive value, then refuses to build when the device reports the humidity sensor
 * as unavailable. It hands the producer a sensor rate and a TimeIntervalHelper, both derived from
 * that one interval, plus a new SensorTimestampConverter.
 */
package com.talvato.android.quinoa.lib.components.relativehumidity;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.TimeConstants;
import com.talvato.android.quinoa.lib.components.AppContext;
import com.talvato.android.quinoa.lib.components.ISensorComponentBuilder;
import com.talvato.android.quinoa.lib.components.ISensorEventProducer;
import com.talvato.android.quinoa.lib.components.SensorTimestampConverter;
import com.talvato.android.quinoa.lib.components.UnableToBuildSensorProducerException;
import com.talvato.android.quinoa.lib.configuration.ConfigSection;
import com.talvato.android.quinoa.lib.helpers.TimeIntervalHelper;

public class RelativeHumidityEventBuilder implements ISensorComponentBuilder
{

	@Override
	public ISensorEventProducer build(final ConfigSection componentConfig, final AppContext appContext,
			final QuinoaContext context)
	{
		final Long configuredIntervalMs = componentConfig.getLongValue("intervalMs");
		if (configuredIntervalMs == null)
		{
			throw new RuntimeException("The config key intervalMs must be present.");
		}
		// Config is validated before the sensor is checked, so a bad interval fails with
		// RuntimeException even on a device without the sensor. Zero and negatives are both
		// rejected here.
		if (configuredIntervalMs <= 0)
		{
			throw new RuntimeException("intervalMs must be greater than zero.");
		}
		final boolean sensorAvailable = context.getSensorHelper().getRelativeHumidity().isAvailable();
		if (!sensorAvailable)
		{
			throw new UnableToBuildSensorProducerException("Relative Humidity sensor is not supported by the device");
		}
		// The same millisecond value feeds two places. It is converted through
		// TimeConstants.MICROSECOND.numMs and passed as the producer's rateUs, and it is also used
		// unconverted as the TimeIntervalHelper throttle period.
		final int intervalMs = (int) configuredIntervalMs.longValue();
		final int sensorInterval = (int) TimeConstants.MICROSECOND.numMs(intervalMs);
		final TimeIntervalHelper timeIntervalHelper = new TimeIntervalHelper(intervalMs);
		final SensorTimestampConverter timestampConverter = new SensorTimestampConverter();
		return new RelativeHumidityEventProducer(appContext, sensorInterval, timestampConverter, timeIntervalHelper);
	}

}
