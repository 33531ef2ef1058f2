package com.talvato.android.quinoa.lib.components;

import com.talvato.android.quinoa.lib.IEventItemSource;
import com.talvato.android.quinoa.lib.QuinoaContext;

/**
 * A component that, while started, hands the events it collects to its callbacks.
 */
public interface ISensorEventProducer extends IEventItemSource {

    void addCallback(ISensorEventCallback callback);

    void removeCallback(ISensorEventCallback callback);

    void start(QuinoaContext quinoaContext);

    void stop(QuinoaContext quinoaContext);

    SensorComponentStatus getStatus();

    SensorComponentType getType();
}
