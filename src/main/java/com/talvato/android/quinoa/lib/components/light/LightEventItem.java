/*
 * Records a single light reading as an event item: the illuminance from the first sensor value,
 * its accuracy, and the sensor time in milliseconds, plus the correlation and visit ids held by
 * BaseEventItem. writeDetails writes these as one JSON object. equals and hashCode combine the
 * base class's state with the three reading fields.
 */
package com.talvato.android.quinoa.lib.components.light;

import com.google.gson.stream.JsonWriter;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.components.BaseEventItem;
import com.talvato.android.quinoa.lib.components.SensorEventType;
import com.talvato.android.quinoa.lib.components.SensorEventWrapper;

import java.util.Date;

public class LightEventItem extends BaseEventItem
{
    /**
     * One tracer is shared by all instances and reports failures from writeDetails.
     */
    private static final Tracer TRACER = new Tracer(LightEventItem.class.getSimpleName());

    private final float mIlluminance;
    private final int mAccuracy;
    private final long mSensorTime;

    public LightEventItem(SensorEventWrapper sensorEventWrapper,
                          Date timestamp,
                          String correlationId,
                          String parentCorrelationId,
                          long visitId)
    {
        // The one timestamp is passed for both of the first two base-class arguments.
        super(timestamp, timestamp, SensorEventType.LIGHT, correlationId, parentCorrelationId, visitId);

        // Only index 0 is read; an empty values array throws ArrayIndexOutOfBoundsException.
        mIlluminance = sensorEventWrapper.getValues()[0];
        mAccuracy = sensorEventWrapper.getAccuracy();
        mSensorTime  = sensorEventWrapper.getSensorTimeInMillis();
    }

    @Override
    public void writeDetails(JsonWriter jsonWriter)
    {
        // Any exception from the writer, including IOException, is traced and swallowed. The
        // caller gets no signal, and the writer may be left holding a partly written object.
        try
        {
            // mCorrelationId, mParentCorrelationId and mVisitId are inherited from BaseEventItem;
            // sensor_time is the wrapper's sensor time in milliseconds.
            jsonWriter.beginObject()
                    .name("illuminance").value(mIlluminance)
                    .name("accuracy").value(mAccuracy)
                    .name("correlation_id").value(mCorrelationId)
                    .name("parent_correlation_id").value(mParentCorrelationId)
                    .name("visit_id").value(mVisitId)
                    .name("sensor_time").value(mSensorTime)
                    .endObject();
        }
        catch (Exception ex)
        {
            TRACER.traceError(ex);
        }
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Base-class state is compared first, so two items with equal readings but different base
        // fields are unequal.
        if (!super.equals(o)) return false;

        LightEventItem that = (LightEventItem) o;

        if (Float.compare(that.mIlluminance, mIlluminance) != 0) return false;
        if (mAccuracy != that.mAccuracy) return false;
        return mSensorTime == that.mSensorTime;

    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        // -0.0f == +0.0f is true, so both zeros hash to 0, which stays consistent with
        // Float.compare-based equals.
        result = 31 * result + (mIlluminance != +0.0f ? Float.floatToIntBits(mIlluminance) : 0);
        result = 31 * result + mAccuracy;
        // Folds the long into an int by XOR of its high and low halves: for 2^32 + 5 the halves
        // are 1 and 5, giving 4.
        result = 31 * result + (int) (mSensorTime ^ (mSensorTime >>> 32));
        return result;
    }

    @Override
    public String toString()
    {
        return "LightEventItem{" +
                "mIlluminance=" + mIlluminance +
                ", mAccuracy=" + mAccuracy +
                ", mSensorTime=" + mSensorTime +
                '}';
    }
}
