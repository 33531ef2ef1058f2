/*
 * Wraps one significant-motion trigger as an event item. The base class holds the wall-clock event
 * time and the correlation data, and this class adds the sensor timestamp, already converted to
 * milliseconds. writeDetails writes the correlation fields plus that timestamp as one JSON object,
 * and equals and hashCode extend the base comparison with the sensor time.
 */
package com.talvato.android.quinoa.lib.components.significantmotion;

import android.support.annotation.VisibleForTesting;

import com.google.gson.stream.JsonWriter;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.components.BaseEventItem;
import com.talvato.android.quinoa.lib.components.SensorEventType;

import java.util.Date;

public class SignificantMotionEventItem extends BaseEventItem {

    private static final Tracer TRACER = new Tracer("SignificantMotionEventItem");

    private final long mSensorTime;

    public SignificantMotionEventItem(long sensorTimeInMillis, Date eventTime, String correlationId, String parentCorrelationId, long visitId) {
        // The same Date goes to both of the base constructor's time parameters; the sensor's own
        // clock is kept separately in mSensorTime.
        super(eventTime, eventTime, SensorEventType.SIGNIFICANT_MOTION, correlationId, parentCorrelationId, visitId);

        mSensorTime = sensorTimeInMillis;
    }

    @Override
    public void writeDetails(JsonWriter jsonWriter) {
        try {
            jsonWriter.beginObject()
                    .name("correlation_id")
                    .value(mCorrelationId)
                    .name("parent_correlation_id")
                    .value(mParentCorrelationId)
                    .name("visit_id")
                    .value(mVisitId)
                    .name("sensor_time")
                    .value(mSensorTime)
                    .endObject();
        } catch (Exception e) {
            // Any writer failure is traced and swallowed, so the caller never sees an exception,
            // and the JSON may be left partly written.
            TRACER.traceError(e);
        }
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        // Requires an exact class match, so a subclass instance is never equal to this class even
        // when every field matches.
        if (object == null || getClass() != object.getClass()) return false;
        if (!super.equals(object)) return false;

        SignificantMotionEventItem that = (SignificantMotionEventItem) object;

        return mSensorTime == that.mSensorTime;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Folds the 64-bit time into 32 bits the way Long.hashCode does: for 4294967297 the high
        // and low words are both 1, so the XOR gives 0.
        result = 31 * result + (int) (mSensorTime ^ (mSensorTime >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "SignificantMotionEventItem{"
                + "mSensorTime="
                + mSensorTime
                + '}';
    }

    @VisibleForTesting
    long getSensorTime() {
        return mSensorTime;
    }
}
