package com.talvato.android.quinoa.lib.components.places;

import com.talvato.android.quinoa.lib.PermissionChecker;
import com.talvato.android.quinoa.lib.PermissionUtils;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.components.AppContext;
import com.talvato.android.quinoa.lib.components.FixedIntervalComponentTrigger;
import com.talvato.android.quinoa.lib.components.ISensorComponentBuilder;
import com.talvato.android.quinoa.lib.components.ISensorEventProducer;
import com.talvato.android.quinoa.lib.components.SensorIntervalConfig;
import com.talvato.android.quinoa.lib.components.UnableToBuildSensorProducerException;
import com.talvato.android.quinoa.lib.configuration.ConfigSection;

/**
 * Builds a trigger that asks Play services for the likely current places every "interval" ms.
 * PlacesApiClient answers at most once a minute.
 */
public class PlacesEventBuilder implements ISensorComponentBuilder {

    @Override
    public ISensorEventProducer build(ConfigSection configSection, AppContext appContext, QuinoaContext quinoaContext) {
        long interval = SensorIntervalConfig.getRequiredInterval(configSection, "interval");

        if (!new PermissionChecker(new PermissionUtils(), false).isLocationGranted(quinoaContext.getContext())) {
            throw new UnableToBuildSensorProducerException("Location permission is required for this component");
        }

        return new FixedIntervalComponentTrigger(appContext, quinoaContext, new PlacesTriggerComponent(appContext), interval);
    }
}
