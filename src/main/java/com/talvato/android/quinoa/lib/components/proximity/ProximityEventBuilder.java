package com.talvato.android.quinoa.lib.components.proximity;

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
import com.talvato.android.quinoa.lib.components.SensorWrapper;
import com.talvato.android.quinoa.lib.components.UnableToBuildSensorProducerException;
import com.talvato.android.quinoa.lib.configuration.ConfigSection;
import com.talvato.android.quinoa.lib.helpers.TimeIntervalHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds a producer of proximity readings: the distance in cm, with the sensor's maximum range
 * (many sensors only report near as 0 and far as the maximum range).
 */
public class ProximityEventBuilder implements ISensorComponentBuilder {

    @Override
    public ISensorEventProducer build(ConfigSection configSection, AppContext appContext, QuinoaContext quinoaContext) {
        long intervalMs = SensorIntervalConfig.getRequiredInterval(configSection, "intervalMs");

        SensorWrapper proximity = quinoaContext.getSensorHelper().getProximity();
        if (!proximity.isAvailable()) {
            throw new UnableToBuildSensorProducerException("Proximity sensor is not supported by the device");
        }

        Map<String, String> fixedValues = new HashMap<>();
        fixedValues.put("maximum_range", Float.toString(proximity.getSensor().getMaximumRange()));
        int rateUs = (int) TimeConstants.MICROSECOND.numMs((int) intervalMs);
        return new GenericSensorEventProducer(appContext, SensorComponentType.PROXIMITY, SensorEventType.PROXIMITY,
                Sensor.TYPE_PROXIMITY, "Proximity", new String[]{"distance"}, fixedValues, rateUs,
                new SensorTimestampConverter(), new TimeIntervalHelper(intervalMs));
    }
}
