package com.talvato.android.quinoa.lib.components;

import com.talvato.android.quinoa.lib.IEventItemSource;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.events.IEventItem;

/**
 * A component that produces one event each time it is asked; FixedIntervalComponentQuerier asks it
 * at a fixed interval.
 */
public interface ISensorComponentQueryable extends IEventItemSource {

    IEventItem query(QuinoaContext quinoaContext);

    void start(QuinoaContext quinoaContext);

    void stop(QuinoaContext quinoaContext);

    SensorComponentStatus getStatus();

    SensorComponentType getType();
}
