package com.talvato.android.quinoa.lib.components.orientation;

import android.hardware.Sensor;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.TimeConstants;
import com.talvato.android.quinoa.lib.components.AppContext;
import com.talvato.android.quinoa.lib.components.GenericSensorEventProducer;
import com.talvato.android.quinoa.lib.components.ISensorComponentBuilder;
import com.talvato.android.quinoa.lib.components.ISensorEventProducer;
import com.talvato.android.quinoa.lib.components.SensorComponentType;
import com.talvato.android.quinoa.lib.components.SensorEventType;
import com.talvato.android.quinoa.lib.components.SensorIntervalConfig;
import com.talvato.android.quinoa.lib.components.SensorTimestampConverter;
import com.talvato.android.quinoa.lib.components.UnableToBuildSensorProducerException;
import com.talvato.android.quinoa.lib.configuration.ConfigSection;
import com.talvato.android.quinoa.lib.helpers.TimeIntervalHelper;

import java.util.HashMap;

/**
 * Builds a producer of orientation readings: azimuth, pitch and roll in degrees.
 */
public class OrientationEventBuilder implements ISensorComponentBuilder {

    @SuppressWarnings("deprecation")
    @Override
    public ISensorEventProducer build(ConfigSection configSection, AppContext appContext, QuinoaContext quinoaContext) {
        long intervalMs = SensorIntervalConfig.getRequiredInterval(configSection, "intervalMs");

        if (!quinoaContext.getSensorHelper().getOrientation().isAvailable()) {
            throw new UnableToBuildSensorProducerException("Orientation sensor is not supported by the device");
        }

        int rateUs = (int) TimeConstants.MICROSECOND.numMs((int) intervalMs);
        return new GenericSensorEventProducer(appContext, SensorComponentType.ORIENTATION, SensorEventType.ORIENTATION,
                Sensor.TYPE_ORIENTATION, "Orientation", new String[]{"azimuth", "pitch", "roll"},
                new HashMap<String, String>(), rateUs, new SensorTimestampConverter(), new TimeIntervalHelper(intervalMs));
    }
}
