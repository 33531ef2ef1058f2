/*
 * Captures one ambient temperature reading as an immutable event item and turns it into JSON. The
 * constructor copies the first sensor value, the accuracy and the sensor time out of a
 * SensorEventWrapper. It hands the shared identifiers to BaseEventItem, passing the same date for
 * both of its date arguments. writeDetails emits these fields together with the inherited
 * correlation and visit identifiers as one JSON object. equals and hashCode extend the base
 * versions with the same three reading fields, so equal items hash alike.
 */
package com.talvato.android.quinoa.lib.components.ambienttemperature;

import com.google.gson.stream.JsonWriter;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.components.BaseEventItem;
import com.talvato.android.quinoa.lib.components.SensorEventType;
import com.talvato.android.quinoa.lib.components.SensorEventWrapper;

import java.util.Date;

public class AmbientTemperatureEventItem extends BaseEventItem
{
    private static final Tracer TRACER = new Tracer("AmbientTemperatureEventItem");

    private final float mAirTemperatureInCelsius;
    private final int mAccuracy;
    private final long mSensorTime;

    public AmbientTemperatureEventItem(
            final SensorEventWrapper sensorEventWrapper,
            final Date createdOnDate,
            final String correlationId,
            final String parentCorrelationId,
            final long visitId)
    {
        super(createdOnDate, createdOnDate, SensorEventType.AMBIENT_TEMPERATURE, correlationId, parentCorrelationId, visitId);
        // Only index 0 of the values array is read; an empty array throws
        // ArrayIndexOutOfBoundsException here, before the item exists.
        mAirTemperatureInCelsius = sensorEventWrapper.getValues()[0];
        mAccuracy = sensorEventWrapper.getAccuracy();
        mSensorTime = sensorEventWrapper.getSensorTimeInMillis();
    }

    @Override
    public void writeDetails(JsonWriter jsonWriter)
    {
        // Writer failures are traced and not rethrown, so writing stops at the field that failed.
        // Gson's JsonWriter throws for a NaN or infinite reading when it is not lenient, and that
        // case ends up here too.
        try
        {
            jsonWriter.beginObject()
                    .name("air_temperature_c").value(mAirTemperatureInCelsius)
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
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        // Comparing getClass rather than using instanceof means a subclass instance never equals
        // this class, which keeps equals symmetric.
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        if (!super.equals(o))
        {
            return false;
        }

        AmbientTemperatureEventItem that = (AmbientTemperatureEventItem) o;

        // Float.compare is used instead of ==, so two NaN readings compare equal while +0.0 and
        // -0.0 are treated as different.
        if (Float.compare(that.mAirTemperatureInCelsius, mAirTemperatureInCelsius) != 0)
        {
            return false;
        }
        if (mAccuracy != that.mAccuracy)
        {
            return false;
        }
        return mSensorTime == that.mSensorTime;
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        // Both zeros take the 0 branch, since -0.0f != +0.0f is false. For example, readings of
        // 0.0 and -0.0 both add 0; equals still separates them, which only costs a hash collision.
        result = 31 * result + (mAirTemperatureInCelsius != +0.0f ? Float.floatToIntBits(mAirTemperatureInCelsius) : 0);
        result = 31 * result + mAccuracy;
        // Folds the upper 32 bits of the long into the lower 32 before the int cast, the same mix
        // Long.hashCode uses.
        result = 31 * result + (int) (mSensorTime ^ (mSensorTime >>> 32));
        return result;
    }

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder("AmbientTemperatureEventItem{");
        sb.append("mAirTemperatureInCelsius=").append(mAirTemperatureInCelsius);
        sb.append(", mAccuracy=").append(mAccuracy);
        sb.append(", mSensorTime=").append(mSensorTime);
        sb.append('}');
        return sb.toString();
    }
}
