/*
 * Holds one gyroscope reading as an event item. The constructor copies the first three values of a
 * wrapped sensor event into final fields. writeDetails writes them to a CSV writer, followed by
 * the event time and correlation ids kept by the base class. equals and hashCode use only the
 * three axis values, so readings taken at different times or under different correlation ids still
 * compare equal when their axes match.
 */
package com.talvato.android.quinoa.lib.components.gyroscope;

import com.talvato.android.quinoa.lib.components.SensorEventType;
import com.talvato.android.quinoa.lib.components.SensorEventWrapper;
import com.talvato.android.quinoa.lib.events.BaseHighFrequencyEventItem;
import com.talvato.android.quinoa.lib.helpers.CsvWriter;

public class GyroscopeEventItem extends BaseHighFrequencyEventItem
{
    private final float mXAxis;
    private final float mYAxis;
    private final float mZAxis;

    public GyroscopeEventItem(SensorEventWrapper sensorEvent,
                              long timestamp,
                              String correlationId,
                              String parentCorrelationId,
                              long visitId)
    {
        super(SensorEventType.GYROSCOPE, timestamp, correlationId, parentCorrelationId, visitId);

        // The values array needs at least three elements; indices 0, 1 and 2 map to x, y and z,
        // and a shorter array throws ArrayIndexOutOfBoundsException.
        float[] values = sensorEvent.getValues();
        mXAxis = values[0];
        mYAxis = values[1];
        mZAxis = values[2];
    }

    @Override
    public void writeDetails(CsvWriter csvWriter)
    {
        // The six columns are written in this fixed order, so moving or dropping one shifts every
        // column after it.
        csvWriter.write(mXAxis);
        csvWriter.write(mYAxis);
        csvWriter.write(mZAxis);
        csvWriter.write(getEventTime());
        csvWriter.write(getCorrelationId());
        csvWriter.write(getParentCorrelationId());
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GyroscopeEventItem that = (GyroscopeEventItem) o;

        // Float.compare counts NaN as equal to NaN and tells 0.0f from -0.0f, unlike ==.
        if (Float.compare(that.mXAxis, mXAxis) != 0) return false;
        if (Float.compare(that.mYAxis, mYAxis) != 0) return false;
        if (Float.compare(that.mZAxis, mZAxis) != 0) return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        // -0.0f == +0.0f is true, so both zeros hash to 0 even though equals tells them apart;
        // that stays valid because unequal objects may share a hash.
        int result = (mXAxis != +0.0f ? Float.floatToIntBits(mXAxis) : 0);
        result = 31 * result + (mYAxis != +0.0f ? Float.floatToIntBits(mYAxis) : 0);
        result = 31 * result + (mZAxis != +0.0f ? Float.floatToIntBits(mZAxis) : 0);
        return result;
    }

    @Override
    public String toString()
    {
        return "GyroscopeEventItem{" +
                "mXAxis=" + mXAxis +
                ", mYAxis=" + mYAxis +
                ", mZAxis=" + mZAxis +
                '}';
    }
}
