package com.talvato.android.quinoa.lib.components.deviceInfo;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.components.AppContext;
import com.talvato.android.quinoa.lib.components.FixedIntervalComponentQuerier;
import com.talvato.android.quinoa.lib.components.ISensorComponentBuilder;
import com.talvato.android.quinoa.lib.components.ISensorEventProducer;
import com.talvato.android.quinoa.lib.components.SensorIntervalConfig;
import com.talvato.android.quinoa.lib.configuration.ConfigSection;

/**
 * Builds a querier reporting the device info every "interval" ms.
 */
public class DeviceInfoBuilder implements ISensorComponentBuilder {

    @Override
    public ISensorEventProducer build(ConfigSection configSection, AppContext appContext, QuinoaContext quinoaContext) {
        long interval = SensorIntervalConfig.getRequiredInterval(configSection, "interval");
        return new FixedIntervalComponentQuerier(appContext, quinoaContext,
                new DeviceInfoQueryableComponent(appContext), interval);
    }
}
