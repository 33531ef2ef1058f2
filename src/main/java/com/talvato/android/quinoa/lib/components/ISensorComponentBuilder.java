package com.talvato.android.quinoa.lib.components;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.configuration.ConfigSection;

/**
 * Builds the producer of one component type from its config section.
 */
public interface ISensorComponentBuilder {

    ISensorEventProducer build(ConfigSection configSection, AppContext appContext, QuinoaContext quinoaContext);
}
