package com.talvato.android.quinoa.lib.components;

import com.talvato.android.quinoa.lib.QuinoaContext;

/**
 * Builds the producer of one continuous component type from its config section.
 */
public interface ContinuousComponentBuilder {

    ContinuousEventProducer build(QuinoaContext quinoaContext, AppContext appContext,
                                  ContinuousConfigSection configSection);
}
