/*
 * Holds one linear acceleration reading as a high-frequency event: the first three values of a
 * sensor event, taken as X, Y and Z, plus the timestamp and correlation data kept by
 * BaseHighFrequencyEventItem. writeDetails emits these as CSV columns in a fixed order. Equality
 * and hashing consider only the three axis values.
 */
package com.talvato.android.quinoa.lib.components.linearacceleration;

import com.talvato.android.quinoa.lib.components.SensorEventType;
import com.talvato.android.quinoa.lib.components.SensorEventWrapper;
import com.talvato.android.quinoa.lib.events.BaseHighFrequencyEventItem;
import com.talvato.android.quinoa.lib.helpers.CsvWriter;

/**
 * Contains the event information for sensor data about a linear acceleration event
 */
public class LinearAccelerationEventItem extends BaseHighFrequencyEventItem {

    private final float mXAxis;
    private final float mYAxis;
    private final float mZAxis;

    public LinearAccelerationEventItem(SensorEventWrapper sensorEvent, long timeStamp, String correlationId, String parentCorrelationId, long visitId) {
        super(SensorEventType.LINEAR_ACCELERATION, timeStamp, correlationId, parentCorrelationId, visitId);

        // The values array must hold at least three entries, or the constructor throws
        // ArrayIndexOutOfBoundsException; the floats are read out once, so later changes to the
        // array do not affect this item.
        float[] values = sensorEvent.getValues();
        mXAxis = values[0];
        mYAxis = values[1];
        mZAxis = values[2];
    }

    @Override
    public void writeDetails(CsvWriter writer) {
        // Column order is X, Y, Z, event time, correlation id, parent correlation id; reordering
        // these calls changes the column layout of every written row.
        writer.write(mXAxis);
        writer.write(mYAxis);
        writer.write(mZAxis);
        writer.write(this.getEventTime());
        writer.write(this.getCorrelationId());
        writer.write(this.getParentCorrelationId());
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LinearAccelerationEventItem that = (LinearAccelerationEventItem) o;

        // Float.compare treats NaN as equal to itself and +0.0f as different from -0.0f. The time
        // and correlation ids are not compared, so two readings with the same axes at different
        // times are equal.
        if (Float.compare(that.mXAxis, mXAxis) != 0) return false;
        if (Float.compare(that.mYAxis, mYAxis) != 0) return false;
        if (Float.compare(that.mZAxis, mZAxis) != 0) return false;

        return true;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Hashes the same three axes equals compares; because -0.0f != +0.0f is false, both zeros
        // hash to 0, which still gives equal items equal hashes.
        int result = (mXAxis != +0.0f ? Float.floatToIntBits(mXAxis) : 0);
        result = 31 * result + (mYAxis != +0.0f ? Float.floatToIntBits(mYAxis) : 0);
        result = 31 * result + (mZAxis != +0.0f ? Float.floatToIntBits(mZAxis) : 0);
        return result;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "LinearAccelerationEventItem{" +
                "mXAxis=" + mXAxis +
                ", mYAxis=" + mYAxis +
                ", mZAxis=" + mZAxis +
                '}';
    }
}
