package com.talvato.android.quinoa.lib.components;

import com.talvato.android.quinoa.lib.IEventItemSource;
import com.talvato.android.quinoa.lib.events.HighFrequencyEventItem;
import com.talvato.android.quinoa.lib.events.IEventItem;

/**
 * Receives the events of a producer. High-frequency readings come through their own method.
 */
public interface ISensorEventCallback {

    void onEventOccured(IEventItemSource source, IEventItem eventItem);

    void onEventOccurred(IEventItemSource source, HighFrequencyEventItem eventItem);
}
