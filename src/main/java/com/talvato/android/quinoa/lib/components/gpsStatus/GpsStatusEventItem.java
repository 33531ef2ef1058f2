/*
 * Holds one snapshot of a GPS status change, computed once in the constructor from a
 * GpsStatusWrapper. It counts every reported satellite and the subset used in the fix, and
 * averages SNR over the used ones only. It also keeps the time to first fix and the raw event
 * code. writeDetails emits these with the correlation and visit ids as one JSON object. equals and
 * hashCode compare the derived figures on top of the base item's fields.
 */
package com.talvato.android.quinoa.lib.components.gpsStatus;

import com.google.gson.stream.JsonWriter;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.components.BaseEventItem;
import com.talvato.android.quinoa.lib.components.SensorEventType;
import com.talvato.android.quinoa.lib.helpers.MathHelper;

import java.io.IOException;
import java.util.Date;

public class GpsStatusEventItem extends BaseEventItem {

    private static final Tracer TRACER = new Tracer("GpsStatusEventItem");

    private final int mEvent;
    /**
     * These start at Java's defaults (0 and 0f), which calculate relies on as its starting totals.
     */
    private int mTimeToFix;
    private float mAvgSnr;
    private int mNumSatellites;
    private int mNumUsedSatellites;
    /**
     * This is the SNR total over used satellites. It is kept after the average is taken, so equals
     * and hashCode also compare it.
     */
    private float mSum;


    public GpsStatusEventItem(Date date, GpsStatusWrapper status, int event, String correlationId, String parentCorrelationId, long visitId) {
        // The same date is passed for both of the base class's date arguments.
        super(date, date, SensorEventType.GPS_STATUS_CHANGED, correlationId, parentCorrelationId, visitId);
        mEvent = event;

        calculate(status);
    }

    /**
     * Accumulates into the fields, so it must run only once, as it does from the constructor; a
     * second call would double the counts. For example, three satellites where two are used with
     * SNR 30 and 20 give mNumSatellites 3, mNumUsedSatellites 2, mSum 50 and mAvgSnr 25.
     */
    private void calculate(GpsStatusWrapper status) {
        mTimeToFix = status.getTimeToFirstFix();

        for (GpsSatelliteWrapper satellite : status.getSatellites()) {
            // Unused satellites add to the total count but not to the SNR sum, so they never pull
            // the average down.
            if (satellite.usedInFix()) {
                mSum += satellite.getSnr();
                mNumUsedSatellites++;
            }
            mNumSatellites++;
        }
        // When no satellite is used, including an empty list, the average is set to 0 instead of
        // dividing 0f by 0, which would give NaN.
        if (mNumUsedSatellites > 0) {
            mAvgSnr = mSum / mNumUsedSatellites;
        }
        else {
            mAvgSnr = 0;
        }
    }

    @Override
    public void writeDetails(JsonWriter writer) {
        try {
            // Field order and names form the JSON shape that consumers read. avg_snr is widened to
            // double through MathHelper before writing.
            writer.beginObject()
                    .name("event").value(mEvent)
                    .name("num_satellites").value(mNumSatellites)
                    .name("num_used_satellites").value(mNumUsedSatellites)
                    .name("avg_snr").value(MathHelper.toDouble(mAvgSnr))
                    .name("time_to_fix").value(mTimeToFix)
                    .name("correlation_id").value(mCorrelationId)
                    .name("parent_correlation_id").value(mParentCorrelationId)
                    .name("visit_id").value(mVisitId)
                    .endObject();
        }
        catch (IOException e) {
            // A write failure is only traced and swallowed, so the caller gets no exception.
            TRACER.traceError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof GpsStatusEventItem)) return false;
        // Base-class fields are checked first, then the GPS figures.
        if (!super.equals(o)) return false;

        GpsStatusEventItem that = (GpsStatusEventItem) o;

        if (mEvent != that.mEvent) return false;
        if (mTimeToFix != that.mTimeToFix) return false;
        // Float.compare treats NaN as equal to NaN and separates -0.0f from +0.0f, unlike ==.
        if (Float.compare(that.mAvgSnr, mAvgSnr) != 0) return false;
        if (mNumSatellites != that.mNumSatellites) return false;
        if (mNumUsedSatellites != that.mNumUsedSatellites) return false;
        return Float.compare(that.mSum, mSum) == 0;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + mEvent;
        result = 31 * result + mTimeToFix;
        // Because -0.0f == +0.0f is true in Java, both zeros hash to 0. Other values hash by bit
        // pattern, so values that Float.compare calls equal also hash alike.
        result = 31 * result + (mAvgSnr != +0.0f ? Float.floatToIntBits(mAvgSnr) : 0);
        result = 31 * result + mNumSatellites;
        result = 31 * result + mNumUsedSatellites;
        result = 31 * result + (mSum != +0.0f ? Float.floatToIntBits(mSum) : 0);
        return result;
    }

    @Override
    public String toString() {
        return "GpsStatusEventItem{" +
                "mAvgSnr=" + mAvgSnr +
                ", mEvent=" + mEvent +
                ", mTimeToFix=" + mTimeToFix +
                ", mNumSatellites=" + mNumSatellites +
                ", mNumUsedSatellites=" + mNumUsedSatellites +
                ", mSum=" + mSum +
                "} " + super.toString();
    }
}
