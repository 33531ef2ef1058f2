/*
 * Holds the first three values of one rotation vector reading and writes them as CSV fields
 * through BaseHighFrequencyEventItem. The base class gets the event type, the event time, the
 * correlation ids and the visit id. writeDetails emits the three axes, then the event time and
 * both correlation ids; the visit id is not written here.
 */
package com.talvato.android.quinoa.lib.components.rotationvector;

import com.talvato.android.quinoa.lib.components.SensorEventType;
import com.talvato.android.quinoa.lib.components.SensorEventWrapper;
import com.talvato.android.quinoa.lib.events.BaseHighFrequencyEventItem;
import com.talvato.android.quinoa.lib.helpers.CsvWriter;

public class RotationVectorEventItem extends BaseHighFrequencyEventItem
{
	private final float mXAxis;
	private final float mYAxis;
	private final float mZAxis;

	public RotationVectorEventItem(final SensorEventWrapper wrapper, final long eventTimeInMs,
			final String correlationId, final String parentCorrelationId, long visitId)
	{
		super(SensorEventType.ROTATION_VECTOR, eventTimeInMs, correlationId, parentCorrelationId, visitId);
		// The reading must have at least three entries or the constructor throws. Any extra
		// entries are ignored.
		final float[] reading = wrapper.getValues();
		this.mXAxis = reading[0];
		this.mYAxis = reading[1];
		this.mZAxis = reading[2];
	}

	@Override
	public void writeDetails(CsvWriter writer)
	{
		// The field order is fixed, and reordering these writes shifts the CSV columns for
		// anything reading them.
		writer.write(mXAxis);
		writer.write(mYAxis);
		writer.write(mZAxis);
		writer.write(getEventTime());
		writer.write(getCorrelationId());
		writer.write(getParentCorrelationId());
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		// super.equals is not consulted, so two items with identical axes are equal even when
		// their times or correlation ids differ.
		if (o == null || getClass() != o.getClass()) return false;

		RotationVectorEventItem that = (RotationVectorEventItem) o;

		if (Float.compare(that.mXAxis, mXAxis) != 0) return false;
		if (Float.compare(that.mYAxis, mYAxis) != 0) return false;
		return Float.compare(that.mZAxis, mZAxis) == 0;

	}

	@Override
	public int hashCode()
	{
		// Hashes only the three axes, matching equals. +0.0f and -0.0f both contribute 0.
		int result = (mXAxis != +0.0f ? Float.floatToIntBits(mXAxis) : 0);
		result = 31 * result + (mYAxis != +0.0f ? Float.floatToIntBits(mYAxis) : 0);
		result = 31 * result + (mZAxis != +0.0f ? Float.floatToIntBits(mZAxis) : 0);
		return result;
	}

	@Override
	public String toString()
	{
		return "RotationVectorEventItem{" +
				"mXAxis=" + mXAxis +
				", mYAxis=" + mYAxis +
				", mZAxis=" + mZAxis +
				'}';
	}
}
