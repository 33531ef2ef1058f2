package com.talvato.android.quinoa.lib.events;

import com.talvato.android.quinoa.lib.components.SensorEventType;
import com.talvato.android.quinoa.lib.helpers.CsvWriter;

/**
 * A reading of a high-frequency sensor, written as CSV columns instead of a JSON object.
 */
public interface HighFrequencyEventItem {

    SensorEventType getEventType();

    /**
     * Epoch milliseconds.
     */
    long getEventTime();

    String getCorrelationId();

    String getParentCorrelationId();

    long getVisitId();

    void writeDetails(CsvWriter csvWriter);
}
