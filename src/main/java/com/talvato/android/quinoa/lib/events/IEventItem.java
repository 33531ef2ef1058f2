package com.talvato.android.quinoa.lib.events;

import com.google.gson.stream.JsonWriter;
import com.talvato.android.quinoa.lib.components.SensorEventType;

import java.util.Date;

/**
 * An event written as one JSON line. The writer adds the common attributes and asks the item to
 * write its own "details" value.
 */
public interface IEventItem {

    Date getCaptureTime();

    Date getEventTime();

    SensorEventType getEventType();

    String getCorrelationId();

    String getParentCorrelationId();

    long getVisitId();

    /**
     * Must write exactly one JSON value.
     */
    void writeDetails(JsonWriter jsonWriter);
}
