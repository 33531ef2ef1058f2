/*
 * Carries an arbitrary string-to-string map as an event and writes it as a flat JSON object. The
 * constructor uses the event time as the capture time as well, with empty correlation ids and a
 * visit id of -1.
 */
package com.talvato.android.quinoa.lib.components;

import com.google.gson.stream.JsonWriter;
import com.talvato.android.quinoa.lib.Tracer;

import java.util.Date;
import java.util.Map;

public class GenericEventItem extends BaseEventItem {

    private static final Tracer TRACER = new Tracer("GenericEventItem");

    private Map<String, String> mValues;

    /**
     * Initializes a new instance of the GenericEventItem class
     *
     * @param eventTime     The event time.
     * @param eventType     Type of the event.
     * @param values        The values
     */
    public GenericEventItem(Date eventTime, SensorEventType eventType, Map<String, String> values) {
        super(eventTime, eventTime, eventType, "", "", -1L);
        mValues = values;
    }

    public Map<String, String> getValues() {
        return mValues;
    }

    @Override
    public void writeDetails(JsonWriter jsonWriter) {
        // Writes one name/value pair per map entry, in the map's iteration order. Any exception,
        // such as one from a null map, is traced and not rethrown.
        try {
            jsonWriter.beginObject();
            for (Map.Entry<String, String> entry : mValues.entrySet()) {
                jsonWriter.name(entry.getKey()).value(entry.getValue());
            }
            jsonWriter.endObject();
        } catch (Exception e) {
            TRACER.traceError(e);
        }
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        // Requires the exact class, unlike the base class's instanceof check, so a
        // GenericEventItem never equals a different subclass; after that the base fields and the
        // map must both match.
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        if (!super.equals(object)) {
            return false;
        }

        GenericEventItem that = (GenericEventItem) object;

        return mValues != null ? mValues.equals(that.mValues) : that.mValues == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (mValues != null ? mValues.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "GenericEventItem{" +
                "mValues=" + mValues +
                "}" + super.toString();
    }
}
