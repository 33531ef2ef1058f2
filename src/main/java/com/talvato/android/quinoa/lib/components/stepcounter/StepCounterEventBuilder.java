package com.talvato.android.quinoa.lib.components.stepcounter;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.components.AppContext;
import com.talvato.android.quinoa.lib.components.ISensorComponentBuilder;
import com.talvato.android.quinoa.lib.components.ISensorEventProducer;
import com.talvato.android.quinoa.lib.components.SensorIntervalConfig;
import com.talvato.android.quinoa.lib.components.SensorTimestampConverter;
import com.talvato.android.quinoa.lib.components.UnableToBuildSensorProducerException;
import com.talvato.android.quinoa.lib.configuration.ConfigSection;
import com.talvato.android.quinoa.lib.helpers.TimeIntervalHelper;

/**
 * Builds a StepCounterEventProducer passing on at most one count per "intervalMs".
 */
public class StepCounterEventBuilder implements ISensorComponentBuilder {

    @Override
    public ISensorEventProducer build(ConfigSection configSection, AppContext appContext, QuinoaContext quinoaContext) {
        long intervalMs = SensorIntervalConfig.getRequiredInterval(configSection, "intervalMs");

        if (!quinoaContext.getSensorHelper().getStepCounter().isAvailable()) {
            throw new UnableToBuildSensorProducerException("Step counter is not supported by the device");
        }

        return new StepCounterEventProducer(appContext, new SensorTimestampConverter(), new TimeIntervalHelper(intervalMs));
    }
}
