package com.talvato.android.quinoa.lib.components.geomagneticfield;

import com.talvato.android.quinoa.lib.components.SensorEventType;
import com.talvato.android.quinoa.lib.components.SensorEventWrapper;
import com.talvato.android.quinoa.lib.events.BaseHighFrequencyEventItem;
import com.talvato.android.quinoa.lib.helpers.CsvWriter;

/**
 * One geomagnetic field reading, the field strength along x, y and z in microtesla, written as
 * CSV columns.
 */
public class GeomagneticFieldEventItem extends BaseHighFrequencyEventItem
{
    private final float mXAxis;
    private final float mYAxis;
    private final float mZAxis;

    public GeomagneticFieldEventItem(SensorEventWrapper sensorEvent,
                                     long eventTime,
                                     String correlationId,
                                     String parentCorrelationId,
                                     long visitId)
    {
        super(SensorEventType.MAGNETIC_FIELD, eventTime, correlationId, parentCorrelationId, visitId);

        float[] values = sensorEvent.getValues();
        mXAxis = values[0];
        mYAxis = values[1];
        mZAxis = values[2];
    }

    @Override
    public void writeDetails(CsvWriter csvWriter)
    {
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

        GeomagneticFieldEventItem that = (GeomagneticFieldEventItem) o;

        if (Float.compare(that.mXAxis, mXAxis) != 0) return false;
        if (Float.compare(that.mYAxis, mYAxis) != 0) return false;
        return Float.compare(that.mZAxis, mZAxis) == 0;
    }

    @Override
    public int hashCode()
    {
        int result = (mXAxis != +0.0f ? Float.floatToIntBits(mXAxis) : 0);
        result = 31 * result + (mYAxis != +0.0f ? Float.floatToIntBits(mYAxis) : 0);
        result = 31 * result + (mZAxis != +0.0f ? Float.floatToIntBits(mZAxis) : 0);
        return result;
    }

    @Override
    public String toString()
    {
        return "GeomagneticFieldEventItem{" +
                "mXAxis=" + mXAxis +
                ", mYAxis=" + mYAxis +
                ", mZAxis=" + mZAxis +
                '}';
    }
}
