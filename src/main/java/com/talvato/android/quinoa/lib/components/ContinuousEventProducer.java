package com.talvato.android.quinoa.lib.components;

import com.talvato.android.quinoa.lib.IEventItemSource;
import com.talvato.android.quinoa.lib.QuinoaContext;

/**
 * A producer that runs as long as its config section is present. A new config is applied to it
 * in place instead of building a new producer.
 */
public interface ContinuousEventProducer extends IEventItemSource {

    void addCallback(ISensorEventCallback callback);

    void removeCallback(ISensorEventCallback callback);

    void start(QuinoaContext quinoaContext);

    void stop(QuinoaContext quinoaContext);

    void setAppContext(AppContext appContext);

    boolean haveConfigValuesChanged(ContinuousConfigSection configSection);

    void updateConfigValues(ContinuousConfigSection configSection);
}
