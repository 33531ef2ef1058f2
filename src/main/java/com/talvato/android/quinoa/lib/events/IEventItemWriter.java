package com.talvato.android.quinoa.lib.events;

import com.talvato.android.quinoa.lib.IEventItemSource;

import java.io.StringWriter;

/**
 * Turns one event into the text of one entry.
 */
public interface IEventItemWriter {

    void write(StringWriter writer, IEventItemSource source, IEventItem eventItem);

    void write(StringWriter writer, IEventItemSource source, HighFrequencyEventItem eventItem);
}
