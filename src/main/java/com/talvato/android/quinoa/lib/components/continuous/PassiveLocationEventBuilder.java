package com.talvato.android.quinoa.lib.components.continuous;

import com.talvato.android.quinoa.lib.PermissionChecker;
import com.talvato.android.quinoa.lib.PermissionUtils;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.components.AppContext;
import com.talvato.android.quinoa.lib.components.ContinuousComponentBuilder;
import com.talvato.android.quinoa.lib.components.ContinuousConfigSection;
import com.talvato.android.quinoa.lib.components.ContinuousEventProducer;
import com.talvato.android.quinoa.lib.components.UnableToBuildSensorProducerException;

/**
 * Builds the continuous producer of the passive location provider. Returns null (the controller
 * reports it) when "minTimeInterval" or "minDistanceInterval" is missing.
 */
public class PassiveLocationEventBuilder implements ContinuousComponentBuilder {

    @Override
    public ContinuousEventProducer build(QuinoaContext quinoaContext, AppContext appContext,
                                         ContinuousConfigSection configSection) {
        Long minTimeInterval = configSection.getLongValue("minTimeInterval");
        Float minDistanceInterval = configSection.getFloatValue("minDistanceInterval");
        if (minTimeInterval == null || minDistanceInterval == null) {
            return null;
        }
        if (!new PermissionChecker(new PermissionUtils(), false).isLocationGranted(quinoaContext.getContext())) {
            throw new UnableToBuildSensorProducerException("Location permission is required for this component");
        }
        return new PassiveLocationEventProducer(quinoaContext, appContext, minTimeInterval, minDistanceInterval);
    }
}
