/*
 * Holds one step-counter reading as an event item: the first sensor value as the step count, the
 * reported accuracy and the sensor time in milliseconds. All three are copied out of a
 * SensorEventWrapper at construction, so the item keeps no reference to the wrapper. writeDetails
 * emits them together with the base correlation fields as one JSON object, and equals, hashCode
 * and toString cover the three readings on top of the base class.
 */
package com.talvato.android.quinoa.lib.components.stepcounter;

import com.google.gson.stream.JsonWriter;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.components.BaseEventItem;
import com.talvato.android.quinoa.lib.components.SensorEventType;
import com.talvato.android.quinoa.lib.components.SensorEventWrapper;

import java.util.Date;

public class StepCounterEventItem extends BaseEventItem {

    private static final Tracer TRACER = new Tracer("StepCounterEventItem");

    private final float mSteps;
    private final int mAccuracy;
    private final long mSensorTime;

    public StepCounterEventItem(SensorEventWrapper sensorEventWrapper, Date eventTime, String correlationId, String parentCorrelationId, long visitId) {
        super(eventTime, eventTime, SensorEventType.STEP_COUNTER, correlationId, parentCorrelationId, visitId);

        // Only index 0 is read; a wrapper whose values array is empty throws
        // ArrayIndexOutOfBoundsException here.
        mSteps = sensorEventWrapper.getValues()[0];
        mAccuracy = sensorEventWrapper.getAccuracy();
        mSensorTime = sensorEventWrapper.getSensorTimeInMillis();
    }

    @Override
    public void writeDetails(JsonWriter jsonWriter) {
        try {
            jsonWriter.beginObject()
                    .name("steps")
                    .value(mSteps)
                    .name("accuracy")
                    .value(mAccuracy)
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
            // Writer errors are traced rather than thrown, so the caller never sees a failure, and
            // the object may be left unfinished.
            TRACER.traceError(e);
        }
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;
        if (!super.equals(object)) return false;

        StepCounterEventItem that = (StepCounterEventItem) object;

        // Float.compare is used instead of ==, so NaN equals NaN and 0.0f differs from -0.0f.
        if (Float.compare(that.mSteps, mSteps) != 0) return false;
        if (mAccuracy != that.mAccuracy) return false;

        return mSensorTime == that.mSensorTime;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // -0.0f is not != +0.0f, so both zeros hash to 0; any other value uses its bit pattern,
        // for example 12.0f contributes 0x41400000.
        result = 31 * result + (mSteps != +0.0f ? Float.floatToIntBits(mSteps) : 0);
        result = 31 * result + mAccuracy;
        result = 31 * result + (int) (mSensorTime ^ (mSensorTime >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "StepCounterEventItem{"
                + "mSteps="
                + mSteps
                + ", mAccuracy="
                + mAccuracy
                + ", mSensorTime="
                + mSensorTime
                + '}';
    }
}
