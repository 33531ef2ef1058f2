package com.talvato.android.quinoa.lib.components.battery;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.components.AppContext;
import com.talvato.android.quinoa.lib.components.FixedIntervalComponentQuerier;
import com.talvato.android.quinoa.lib.components.ISensorComponentBuilder;
import com.talvato.android.quinoa.lib.components.ISensorEventProducer;
import com.talvato.android.quinoa.lib.components.SensorIntervalConfig;
import com.talvato.android.quinoa.lib.configuration.ConfigSection;

/**
 * Builds a querier reporting the battery state every "interval" ms.
 */
public class BatteryBuilder implements ISensorComponentBuilder {

    @Override
    public ISensorEventProducer build(ConfigSection configSection, AppContext appContext, QuinoaContext quinoaContext) {
        long interval = SensorIntervalConfig.getRequiredInterval(configSection, "interval");
        return new FixedIntervalComponentQuerier(appContext, quinoaContext,
                new BatteryQueryableComponent(appContext), interval);
    }
}
