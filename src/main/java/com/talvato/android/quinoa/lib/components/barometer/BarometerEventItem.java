/*
 * Holds one barometer reading, with its accuracy and sensor time, as an immutable event item for
 * JSON output. The constructor copies these values from a SensorEventWrapper and passes the shared
 * identifiers to BaseEventItem, giving it the same date twice. writeDetails writes the reading
 * together with the inherited identifiers as one JSON object. equals and hashCode build on the
 * base versions using pressure and accuracy.
 */
package com.talvato.android.quinoa.lib.components.barometer;

import com.google.gson.stream.JsonWriter;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.components.BaseEventItem;
import com.talvato.android.quinoa.lib.components.SensorEventType;
import com.talvato.android.quinoa.lib.components.SensorEventWrapper;

import java.util.Date;

public class BarometerEventItem extends BaseEventItem
{
    private static final Tracer TRACER = new Tracer("BarometerEventItem");

    private final int mAccuracy;
    private final float mPressure;
    private final long mSensorTime;

    public BarometerEventItem(final SensorEventWrapper sensorEventWrapper,
            final Date createdOnDate,
            final String correlationId,
            final String parentCorrelationId,
            final long visitId)
    {
        super(createdOnDate, createdOnDate, SensorEventType.BAROMETER, correlationId, parentCorrelationId, visitId);
        // Only the first value is used; an empty values array throws here, so construction does
        // not complete.
        mPressure = sensorEventWrapper.getValues()[0];
        mAccuracy = sensorEventWrapper.getAccuracy();
        mSensorTime = sensorEventWrapper.getSensorTimeInMillis();
    }

    @Override
    public void writeDetails(JsonWriter jsonWriter)
    {
        // Writer exceptions, including Gson rejecting a non-finite pressure, are traced and not
        // rethrown, so output stops at the failing field.
        try
        {
            jsonWriter.beginObject()
                    .name("pressure").value(mPressure)
                    .name("accuracy").value(mAccuracy)
                    .name("correlation_id").value(mCorrelationId)
                    .name("parent_correlation_id").value(mParentCorrelationId)
                    .name("visit_id").value(mVisitId)
                    .name("sensor_time").value(mSensorTime)
                    .endObject();
        }
        catch (Exception e)
        {
            TRACER.traceError(e);
        }
    }

    @Override
    public boolean equals(final Object o)
    {
        if (this == o)
        {
            return true;
        }
        // instanceof returns false for null and also accepts subclass instances.
        if (!(o instanceof BarometerEventItem))
        {
            return false;
        }
        if (!super.equals(o))
        {
            return false;
        }

        final BarometerEventItem that = (BarometerEventItem) o;

        // Float.compare treats two NaN pressures as equal and +0.0 and -0.0 as different.
        if (Float.compare(that.mPressure, mPressure) != 0)
        {
            return false;
        }
        return mAccuracy == that.mAccuracy;

    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        // Both +0.0f and -0.0f add 0, because -0.0f != +0.0f is false. Items that equals accepts
        // therefore always share this term, even though Float.compare separates the two zeros.
        result = 31 * result + (mPressure != +0.0f ? Float.floatToIntBits(mPressure) : 0);
        result = 31 * result + mAccuracy;
        return result;
    }

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder("BarometerEventItem{");
        sb.append("mAccuracy=").append(mAccuracy);
        sb.append(", mPressure=").append(mPressure);
        sb.append('}');
        // The base class description follows the closing brace, so this output includes the
        // inherited fields.
        sb.append(" ").append(super.toString());
        return sb.toString();
    }
}
