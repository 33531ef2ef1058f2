package com.talvato.android.quinoa.lib.components.battery;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.components.AppContext;
import com.talvato.android.quinoa.lib.components.ISensorComponentBuilder;
import com.talvato.android.quinoa.lib.components.ISensorEventProducer;
import com.talvato.android.quinoa.lib.configuration.ConfigSection;

/**
 * Builds a BatteryEventProducer; it reports as the events happen, so it needs no settings.
 */
public class BatteryEventBuilder implements ISensorComponentBuilder {

    @Override
    public ISensorEventProducer build(ConfigSection configSection, AppContext appContext, QuinoaContext quinoaContext) {
        return new BatteryEventProducer(appContext);
    }
}
