/*
 * Wraps one DemographicData snapshot as a demographic sensor event and serializes it as a JSON
 * details object. The constructor fixes the event type to DEMOGRAPHIC_EVENT and hands the tracking
 * identifiers to BaseEventItem. writeDetails later emits the demographic attributes followed by
 * those identifiers. equals and hashCode extend the base identity with the demographic data.
 */
package com.talvato.android.quinoa.lib.components.demographic;

import android.support.annotation.NonNull;

import com.google.gson.stream.JsonWriter;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.components.BaseEventItem;
import com.talvato.android.quinoa.lib.components.SensorEventType;
import com.talvato.android.quinoa.lib.helpers.gson.GsonHelper;
import com.talvato.android.quinoa.lib.visitannotator.demographic.DemographicData;

import java.util.Date;

public class DemographicEventItem extends BaseEventItem
{
    private static final Tracer TRACER = new Tracer("DemographicEventItem");
    private DemographicData mDemographicData;

    public DemographicEventItem(Date timestamp, String correlationId, String parentCorrelationId, long visitId,
                                @NonNull DemographicData demographicData)
    {
        // The single timestamp fills both time arguments of the base constructor.
        super(timestamp, timestamp, SensorEventType.DEMOGRAPHIC_EVENT, correlationId, parentCorrelationId, visitId);
        this.mDemographicData = demographicData;
    }

    public DemographicData getDemographicData()
    {
        return mDemographicData;
    }

    @Override
    public void writeDetails(JsonWriter writer)
    {
        try
        {
            // The six demographic attributes go through GsonHelper.writeIfPresent, while the three
            // identifiers after them are always written; all of them land inside one object that
            // is closed only at the end of the chain.
            writer.beginObject();
            GsonHelper.writeIfPresent(writer, "gender", mDemographicData.getGender());
            GsonHelper.writeIfPresent(writer, "age", mDemographicData.getAge());
            GsonHelper.writeIfPresent(writer, "birth_year", mDemographicData.getBirthYear());
            GsonHelper.writeIfPresent(writer, "marital_status", mDemographicData.getMaritalStatus());
            GsonHelper.writeIfPresent(writer, "income", mDemographicData.getIncome());
            GsonHelper.writeIfPresent(writer, "ethnicity", mDemographicData.getEthnicity());
            writer.name("correlation_id").value(mCorrelationId)
                    .name("parent_correlation_id").value(mParentCorrelationId)
                    .name("visit_id").value(mVisitId)
                    .endObject();
        } catch (Exception exception)
        {
            // Any exception, including one thrown by a null mDemographicData, is traced and
            // swallowed. The caller is not told, and the writer may be left inside an unclosed
            // object.
            TRACER.traceError(exception);
        }
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        // The exact-class check means an instance of a subclass never equals a
        // DemographicEventItem.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        DemographicEventItem that = (DemographicEventItem) o;

        if (mDemographicData != null ? !mDemographicData.equals(that.mDemographicData) : that.mDemographicData != null)
        {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        // Combines the base hash with the data hash using the usual 31 multiplier; a null data
        // field contributes 0, matching the null handling in equals.
        result = 31 * result + (mDemographicData != null ? mDemographicData.hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        return "DemographicEventItem{" +
                "mDemographicData=" + mDemographicData +
                "}";
    }
}
