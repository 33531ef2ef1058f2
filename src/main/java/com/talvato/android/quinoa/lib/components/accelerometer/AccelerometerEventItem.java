/*
 * Captures the first three values of a wrapped sensor event as x, y and z readings when
 * constructed, and writes them as CSV fields followed by the base item's event time and
 * correlation ids. Equality and hashing look only at the three axis values, so two items with the
 * same readings but different times or ids are equal.
 */
package com.talvato.android.quinoa.lib.components.accelerometer;

import com.talvato.android.quinoa.lib.components.SensorEventType;
import com.talvato.android.quinoa.lib.components.SensorEventWrapper;
import com.talvato.android.quinoa.lib.events.BaseHighFrequencyEventItem;
import com.talvato.android.quinoa.lib.helpers.CsvWriter;

/**
 * Object used to wrap an accelerometer event
 */
public class AccelerometerEventItem extends BaseHighFrequencyEventItem {

    private final float mXAxis;
    private final float mYAxis;
    private final float mZAxis;

    public AccelerometerEventItem(SensorEventWrapper sensorEvent, long eventTime, String correlationId,
                                  String parentCorrelationId, long visitId) {
        super(SensorEventType.ACCELEROMETER, eventTime, correlationId, parentCorrelationId, visitId);
        // The wrapped values must hold at least three elements, otherwise construction fails with
        // an ArrayIndexOutOfBoundsException; any extra elements are ignored.
        float[] values = sensorEvent.getValues();
        mXAxis = values[0];
        mYAxis = values[1];
        mZAxis = values[2];
    }

    @Override
    public void writeDetails(CsvWriter writer) {
        // Column order is x, y, z, event time, correlation id, parent correlation id; the visit id
        // passed to the constructor is not written here.
        writer.write(mXAxis);
        writer.write(mYAxis);
        writer.write(mZAxis);
        writer.write(super.getEventTime());
        writer.write(super.getCorrelationId());
        writer.write(super.getParentCorrelationId());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AccelerometerEventItem that = (AccelerometerEventItem) o;

        // Float.compare is used rather than == so that NaN equals NaN and -0.0f differs from
        // +0.0f.
        if (Float.compare(that.mXAxis, mXAxis) != 0) return false;
        if (Float.compare(that.mYAxis, mYAxis) != 0) return false;
        return Float.compare(that.mZAxis, mZAxis) == 0;
    }

    @Override
    public int hashCode() {
        // Because -0.0f != +0.0f is false, both zeros hash to 0; equals still tells them apart,
        // which is allowed since unequal objects may share a hash. For readings (0, 0, 0) the
        // result is 0.
        int result = (mXAxis != +0.0f ? Float.floatToIntBits(mXAxis) : 0);
        result = 31 * result + (mYAxis != +0.0f ? Float.floatToIntBits(mYAxis) : 0);
        result = 31 * result + (mZAxis != +0.0f ? Float.floatToIntBits(mZAxis) : 0);
        return result;
    }

    @Override
    public String toString() {
        return "AccelerometerEventItem{" +
                "mXAxis=" + mXAxis +
                ", mYAxis=" + mYAxis +
                ", mZAxis=" + mZAxis +
                '}';
    }
}
