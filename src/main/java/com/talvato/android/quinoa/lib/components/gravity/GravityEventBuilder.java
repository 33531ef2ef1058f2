/*
 * Builds a gravity producer from config. It requires a positive "intervalMs" and fails with
 * UnableToBuildSensorProducerException when the device's gravity sensor is unavailable. The one
 * interval is used twice: converted by TimeConstants into the sensor sampling rate in
 * microseconds, and in milliseconds for the TimeIntervalHelper that throttles delivered events.
 */
package com.talvato.android.quinoa.lib.components.gravity;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.TimeConstants;
import com.talvato.android.quinoa.lib.components.AppContext;
import com.talvato.android.quinoa.lib.components.ISensorComponentBuilder;
import com.talvato.android.quinoa.lib.components.ISensorEventProducer;
import com.talvato.android.quinoa.lib.components.SensorTimestampConverter;
import com.talvato.android.quinoa.lib.components.UnableToBuildSensorProducerException;
import com.talvato.android.quinoa.lib.configuration.ConfigSection;
import com.talvato.android.quinoa.lib.helpers.TimeIntervalHelper;

public class GravityEventBuilder implements ISensorComponentBuilder {

    @Override
    public ISensorEventProducer build(ConfigSection config, AppContext appContext, QuinoaContext quinoaContext) {
        Long intervalMs = config.getLongValue("intervalMs");

        // Unlike the GPS status builder, a missing key is an error here, and zero is rejected as
        // well as negatives.
        if (intervalMs == null) {
            throw new RuntimeException("The config key intervalMs must be present");
        } else if (intervalMs <= 0) {
            throw new RuntimeException("intervalMs must be greater than zero");
        }

        // Sensor availability is checked only after the config is valid, so config errors take
        // precedence.
        if (!quinoaContext.getSensorHelper().getGravity().isAvailable()) {
            throw new UnableToBuildSensorProducerException("Gravity sensor is not supported by the device");
        }

        // intValue() narrows the millisecond value before conversion, and the result is cast to
        // int again. An interval outside int range therefore wraps rather than failing.
        int intervalUs = (int) TimeConstants.MICROSECOND.numMs(intervalMs.intValue());
        // The throttle works in milliseconds, using the same narrowed value widened back to long.
        TimeIntervalHelper intervalHelper = new TimeIntervalHelper((long) intervalMs.intValue());

        return new GravityEventProducer(appContext, intervalUs, new SensorTimestampConverter(), intervalHelper);
    }

}
