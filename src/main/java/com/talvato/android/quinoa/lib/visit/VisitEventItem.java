/*
 * Event item carrying visit and location data as a flat string map, built from a Visit, a
 * LocationWrapper, a message with optional stage, or nothing but a type. Every convenience
 * constructor stamps the item with the current time and fills a fresh HashMap through the main
 * constructor. writeDetails later emits that map as one JSON object of string pairs. equals and
 * hashCode add the map to the base item's comparison, so two items are equal only when their
 * values match too.
 */
package com.talvato.android.quinoa.lib.visit;

import com.google.gson.stream.JsonWriter;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.components.BaseEventItem;
import com.talvato.android.quinoa.lib.components.SensorEventType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class VisitEventItem extends BaseEventItem {
    public static final String VISIT_ID = "visit_id";
    public static final String ARRIVAL = "arrival";
    public static final String DEPARTURE = "departure";
    public static final String TYPE = "type";

    /**
     * Written instead of a formatted date when a visit date equals Visit.EMPTY_DATE. It keeps the
     * same layout as VISIT_DATE_FORMAT.
     */
    private static final String SERIALIZED_EMPTY_DATE = "0000-12-30 00:00:00 +0000";

    private static final Tracer TRACER = new Tracer(VisitEventItem.class.getSimpleName());

    /**
     * The time zone is fixed to GMT, so every formatted date ends in "+0000" regardless of the
     * device's zone.
     */
    public final static SimpleDateFormat VISIT_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z",
            Locale.US);
    static {
        VISIT_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    private Map<String, String> mValues;

    public VisitEventItem(Date assignedTimestamp, SensorEventType eventType, Map<String, String> values) {
        // For visit events, the recorded timestamp will always be equal to the assigned timestamp
        super(assignedTimestamp, assignedTimestamp, eventType, "", "", -1L);
        // The map is kept by reference, not copied, and the other constructors rely on this to add
        // their values after delegating.
        mValues = values;
    }

    /**
     * Records latitude, longitude, accuracy and the boolean flag as strings under fixed keys,
     * typed as FUSED_LOCATION.
     */
    public VisitEventItem(LocationWrapper locationWrapper, boolean obfuscate) {
        this(new Date(), SensorEventType.FUSED_LOCATION, new HashMap<String, String>(8));
        mValues.put("latitude", Double.toString(locationWrapper.getLatitude()));
        mValues.put("longitude", Double.toString(locationWrapper.getLongitude()));
        mValues.put("obfuscated", Boolean.toString(obfuscate));
        mValues.put("accuracy", Float.toString(locationWrapper.getAccuracy()));
    }

    public VisitEventItem(SensorEventType sensorEventType, String msg) {
        this(new Date(), sensorEventType, new HashMap<String, String>(3));
        mValues.put("msg", msg);
    }

    /**
     * Constructor used for events that are reported by VisitDetector. These events contain the
     * current stage of VisitDetector
     */
    public VisitEventItem(SensorEventType sensorEventType, String msg, String stage){
        this(new Date(), sensorEventType, new HashMap<String, String>(3));
        mValues.put("msg", msg);
        mValues.put("stage", stage);
    }

    public VisitEventItem(SensorEventType sensorEventType){
        this(new Date(), sensorEventType, new HashMap<String, String>(0));
    }

    public VisitEventItem(Visit activeVisit) {
        this(activeVisit, false);
    }

    /**
     * Fills ten entries: both dates, position, accuracy, the flag, visit id, both correlation ids
     * and the visit type's description, all as strings.
     */
    public VisitEventItem(Visit activeVisit, boolean obfuscate) {
        this(new Date(), SensorEventType.VISIT, new HashMap<String, String>(12));

        if (activeVisit.getArrivalDate().equals(Visit.EMPTY_DATE)) {
            mValues.put(ARRIVAL, SERIALIZED_EMPTY_DATE);
        } else {
            mValues.put(ARRIVAL, VISIT_DATE_FORMAT.format(activeVisit.getArrivalDate()));
        }

        if (activeVisit.getDepartureDate().equals(Visit.EMPTY_DATE)) {
            mValues.put(DEPARTURE, SERIALIZED_EMPTY_DATE);
        } else {
            mValues.put(DEPARTURE, VISIT_DATE_FORMAT.format(activeVisit.getDepartureDate()));
        }

        mValues.put("latitude", Double.toString(activeVisit.getLatitude()));
        mValues.put("longitude", Double.toString(activeVisit.getLongitude()));
        mValues.put("obfuscated", Boolean.toString(obfuscate));
        mValues.put("accuracy", Float.toString(activeVisit.getAccuracy()));
        mValues.put(VISIT_ID, Long.toString(activeVisit.getId()));
        mValues.put("parent_correlation_id", activeVisit.getParentCorrelationId());
        mValues.put("correlation_id", activeVisit.getCorrelationId());
        mValues.put(TYPE, activeVisit.getVisitType().description);
    }

    /**
     * Returns the live map, so changes made through it alter this item's equality, hash and
     * written JSON.
     */
    public Map<String, String> getValues() {
        return mValues;
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof VisitEventItem)) return false;
        if (!super.equals(o)) return false;

        VisitEventItem that = (VisitEventItem) o;

        // Null-safe map comparison: the items match when both maps are null or both are equal.
        return !(mValues != null ? !mValues.equals(that.mValues) : that.mValues != null);

    }

    @Override public int hashCode() {
        int result = super.hashCode();
        // Combines the base hash with the map's hash, consistent with equals.
        result = 31 * result + (mValues != null ? mValues.hashCode() : 0);
        return result;
    }

    @Override public String toString() {
        return "VisitEventItem{" +
                "mValues=" + mValues +
                "} " + super.toString();
    }

    /**
     * Entries are written in HashMap iteration order, not insertion order. Any exception,
     * including a null map, is traced and swallowed, so the writer can be left with a partly
     * written object.
     */
    @Override
    public void writeDetails(JsonWriter jsonWriter) {
        try {
            jsonWriter.beginObject();

            for (Map.Entry<String, String> e : mValues.entrySet()) {
                jsonWriter.name(e.getKey()).value(e.getValue());
            }

            jsonWriter.endObject();
        } catch (Exception e) {
            TRACER.traceError(e);
        }
    }
}
