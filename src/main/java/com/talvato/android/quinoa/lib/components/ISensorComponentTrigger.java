package com.talvato.android.quinoa.lib.components;

import com.talvato.android.quinoa.lib.QuinoaContext;

/**
 * A producer whose work (a scan, a query) is set off by trigger; FixedIntervalComponentTrigger
 * triggers it at a fixed interval. The events it finds go to its own callbacks.
 */
public interface ISensorComponentTrigger extends ISensorEventProducer {

    void trigger(QuinoaContext quinoaContext);
}
