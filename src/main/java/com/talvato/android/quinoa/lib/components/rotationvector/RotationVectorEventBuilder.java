/*
 * Builds a rotation vector producer from a config section. It requires a positive intervalMs and
 * an available rotation vector sensor, throwing otherwise. It then gives the producer a rate
 * converted from that interval, a TimeIntervalHelper using the raw millisecond value, and a fresh
 * SensorTimestampConverter.
 */
package com.talvato.android.quinoa.lib.components.rotationvector;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.TimeConstants;
import com.talvato.android.quinoa.lib.components.AppContext;
import com.talvato.android.quinoa.lib.components.ISensorComponentBuilder;
import com.talvato.android.quinoa.lib.components.ISensorEventProducer;
import com.talvato.android.quinoa.lib.components.SensorTimestampConverter;
import com.talvato.android.quinoa.lib.components.UnableToBuildSensorProducerException;
import com.talvato.android.quinoa.lib.configuration.ConfigSection;
import com.talvato.android.quinoa.lib.helpers.TimeIntervalHelper;

public class RotationVectorEventBuilder implements ISensorComponentBuilder
{
	@Override
	public ISensorEventProducer build(final ConfigSection componentConfig, final AppContext appContext,
			final QuinoaContext quinoaContext)
	{
		final Long configuredIntervalMs = componentConfig.getLongValue("intervalMs");
		if (configuredIntervalMs == null)
		{
			throw new RuntimeException("The config key intervalMs must be present");
		}
		// A missing key and a non-positive value both throw RuntimeException, and both are checked
		// before any sensor lookup.
		if (configuredIntervalMs <= 0)
		{
			throw new RuntimeException("intervalMs must be greater than zero");
		}
		final boolean sensorAvailable = quinoaContext.getSensorHelper().getRotationVector().isAvailable();
		if (!sensorAvailable)
		{
			// Uses UnableToBuildSensorProducerException rather than RuntimeException, keeping an
			// unsupported device distinct from a config error.
			throw new UnableToBuildSensorProducerException("Rotation Vector sensor is not supported by the device");
		}
		// One interval drives both the registration rate passed as rateUs, converted via
		// TimeConstants.MICROSECOND.numMs, and the software throttle in TimeIntervalHelper, which
		// keeps milliseconds.
		final int intervalMs = (int) configuredIntervalMs.longValue();
		final int sensorInterval = (int) TimeConstants.MICROSECOND.numMs(intervalMs);
		final TimeIntervalHelper timeIntervalHelper = new TimeIntervalHelper(intervalMs);
		final SensorTimestampConverter timestampConverter = new SensorTimestampConverter();
		return new RotationVectorEventProducer(appContext, sensorInterval, timestampConverter, timeIntervalHelper);
	}
}
