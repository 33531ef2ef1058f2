/*
 * Represents one gravity sample. The constructor copies the first three values of the wrapped
 * sensor event into fields, and writeDetails emits them as CSV fields. The event time and the two
 * correlation ids follow them in the same row.
 */
package com.talvato.android.quinoa.lib.components.gravity;

import com.talvato.android.quinoa.lib.components.SensorEventType;
import com.talvato.android.quinoa.lib.components.SensorEventWrapper;
import com.talvato.android.quinoa.lib.events.BaseHighFrequencyEventItem;
import com.talvato.android.quinoa.lib.helpers.CsvWriter;

public class GravityEventItem extends BaseHighFrequencyEventItem {

    private final float mXAxis;
    private final float mYAxis;
    private final float mZAxis;

    public GravityEventItem(SensorEventWrapper event,
                            long eventTime,
                            String correlationId,
                            String parentCorrelationId,
                            long visitId) {

        super(SensorEventType.GRAVITY, eventTime, correlationId, parentCorrelationId, visitId);
        // The event must carry at least three values, or indexing throws
        // ArrayIndexOutOfBoundsException. Each float is copied out, so later changes to the array
        // do not affect the item.
        final float[] processedValues = event.getValues();
        mXAxis = processedValues[0];
        mYAxis = processedValues[1];
        mZAxis = processedValues[2];
    }

    @Override
    public void writeDetails(CsvWriter writer) {
        // The column order is x, y, z, event time, correlation id, parent correlation id. Readers
        // of the CSV depend on this order.
        writer.write(mXAxis);
        writer.write(mYAxis);
        writer.write(mZAxis);
        writer.write(getEventTime());
        writer.write(getCorrelationId());
        writer.write(getParentCorrelationId());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass() check means a subclass instance is never equal to a GravityEventItem.
        if (o == null || getClass() != o.getClass()) return false;

        GravityEventItem that = (GravityEventItem) o;

        // Only the three axes are compared. Two samples with the same values but different times
        // or ids are therefore equal.
        if (Float.compare(that.mXAxis, mXAxis) != 0) return false;
        if (Float.compare(that.mYAxis, mYAxis) != 0) return false;
        return Float.compare(that.mZAxis, mZAxis) == 0;

    }

    @Override
    public int hashCode() {
        // Zero is handled as in GpsStatusEventItem: both signed zeros hash to 0, and other values
        // hash by bit pattern, in step with the Float.compare checks in equals.
        int result = (mXAxis != +0.0f ? Float.floatToIntBits(mXAxis) : 0);
        result = 31 * result + (mYAxis != +0.0f ? Float.floatToIntBits(mYAxis) : 0);
        result = 31 * result + (mZAxis != +0.0f ? Float.floatToIntBits(mZAxis) : 0);
        return result;
    }

    @Override
    public String toString() {
        return "GravityEventItem{" +
                "mXAxis=" + mXAxis +
                ", mYAxis=" + mYAxis +
                ", mZAxis=" + mZAxis +
                '}';
    }
}
