package com.talvato.android.quinoa.lib.components.activity;

import com.talvato.android.quinoa.lib.PermissionChecker;
import com.talvato.android.quinoa.lib.PermissionUtils;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.components.AppContext;
import com.talvato.android.quinoa.lib.components.ISensorComponentBuilder;
import com.talvato.android.quinoa.lib.components.ISensorEventProducer;
import com.talvato.android.quinoa.lib.components.SensorIntervalConfig;
import com.talvato.android.quinoa.lib.components.UnableToBuildSensorProducerException;
import com.talvato.android.quinoa.lib.configuration.ConfigSection;

/**
 * Builds an ActivityEventProducer asking Play services for an activity every "interval" ms.
 */
public class ActivityEventBuilder implements ISensorComponentBuilder {

    @Override
    public ISensorEventProducer build(ConfigSection configSection, AppContext appContext, QuinoaContext quinoaContext) {
        long interval = SensorIntervalConfig.getRequiredInterval(configSection, "interval");

        if (!new PermissionChecker(new PermissionUtils(), false).isActivityRecognitionGranted(quinoaContext.getContext())) {
            throw new UnableToBuildSensorProducerException("Activity recognition permission is required for this component");
        }

        return new ActivityEventProducer(appContext, interval);
    }
}
