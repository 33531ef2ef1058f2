/*
 * Holds one relative humidity reading copied from a SensorEventWrapper and writes it as a JSON
 * object. The constructor keeps the first value, the accuracy and the sensor time. The base class
 * receives the event type, the correlation ids, the visit id and the date. equals and hashCode
 * combine the base class result with the three reading fields.
 */
package com.talvato.android.quinoa.lib.components.relativehumidity;

import com.google.gson.stream.JsonWriter;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.components.BaseEventItem;
import com.talvato.android.quinoa.lib.components.SensorEventType;
import com.talvato.android.quinoa.lib.components.SensorEventWrapper;

import java.util.Date;

public class RelativeHumidityEventItem extends BaseEventItem
{
	private static final Tracer TRACER = new Tracer(RelativeHumidityEventItem.class.getSimpleName());

	private final float mHumidityPercent;
	private final int mAccuracy;
	private final long mSensorTime;

	public RelativeHumidityEventItem(SensorEventWrapper sensorEvent, final Date elapsedDate, String correlationId,
			String parentCorrelationId, long visitId)
	{
		// The same elapsedDate is passed for both date arguments of the base constructor.
		super(elapsedDate, elapsedDate, SensorEventType.RELATIVE_HUMIDITY, correlationId, parentCorrelationId, visitId);
		// Only index 0 is read. The wrapper's values array must hold at least one element, or the
		// constructor throws ArrayIndexOutOfBoundsException.
		this.mHumidityPercent = sensorEvent.getValues()[0];
		this.mAccuracy = sensorEvent.getAccuracy();
		this.mSensorTime = sensorEvent.getSensorTimeInMillis();
	}

	@Override
	public void writeDetails(JsonWriter writer)
	{
		// Any exception raised while writing is traced and swallowed, so the caller never sees it
		// and gets no signal that the object may be incomplete.
		try
		{
			writer.beginObject().name("humidity_percent").value(mHumidityPercent)
					.name("accuracy").value(mAccuracy)
					.name("correlation_id").value(mCorrelationId)
					.name("parent_correlation_id").value(mParentCorrelationId)
					.name("visit_id").value(mVisitId)
					.name("sensor_time").value(mSensorTime).endObject();
		} catch (Exception e)
		{
			TRACER.traceError(e);
		}
	}


	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		RelativeHumidityEventItem that = (RelativeHumidityEventItem) o;

		// Float.compare counts NaN as equal to NaN but treats 0.0f and -0.0f as different, unlike
		// the == operator.
		if (Float.compare(that.mHumidityPercent, mHumidityPercent) != 0) return false;
		if (mAccuracy != that.mAccuracy) return false;
		return mSensorTime == that.mSensorTime;

	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		// -0.0f != +0.0f is false, so both zeros hash to 0. equals still tells them apart, which
		// is allowed because unequal objects may share a hash.
		result = 31 * result + (mHumidityPercent != +0.0f ? Float.floatToIntBits(mHumidityPercent) : 0);
		result = 31 * result + mAccuracy;
		// Folds the high 32 bits of the long into the low 32 before the int cast, the same mixing
		// Long.hashCode uses.
		result = 31 * result + (int) (mSensorTime ^ (mSensorTime >>> 32));
		return result;
	}

	@Override
	public String toString()
	{
		return "RelativeHumidityEventItem{" +
				"mHumidityPercent=" + mHumidityPercent +
				", mAccuracy=" + mAccuracy +
				", mSensorTime=" + mSensorTime +
				'}';
	}
}
