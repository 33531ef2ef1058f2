/*
 * Turns an android.location.Address into a reverse-geocoded location event and serializes it as
 * JSON details. Address components are written through GsonHelper.writeIfPresent. The boolean flag
 * given at construction decides whether the free-form address lines and the latitude and longitude
 * are also written. When it is set, an event carries the named address fields but no address lines
 * or coordinates. getAddressLines flattens the Address's indexed lines into a list for that step,
 * and equals and hashCode cover both the address and the flag.
 */
package com.talvato.android.quinoa.lib.components.geocode;

import android.location.Address;
import android.support.annotation.NonNull;

import com.google.gson.stream.JsonWriter;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.components.BaseEventItem;
import com.talvato.android.quinoa.lib.components.SensorEventType;
import com.talvato.android.quinoa.lib.helpers.gson.GsonHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReverseGeocodedEventItem extends BaseEventItem
{
    private static final Tracer TRACER = new Tracer("ReverseGeocodedEventItem");
    private Address mAddress;
    /**
     * When true, writeDetails still records the flag under its own key but leaves out the address
     * lines and the coordinates.
     */
    private boolean mIsLocationObfuscated;

    public ReverseGeocodedEventItem(Date timestamp, String correlationId, String parentCorrelationId,
                                    long visitId, @NonNull Address address, boolean isLocationObfuscated)
    {
        super(timestamp, timestamp, SensorEventType.REVERSE_GEOCODED_LOCATION, correlationId, parentCorrelationId, visitId);
        this.mAddress = address;
        this.mIsLocationObfuscated = isLocationObfuscated;
    }

    public Address getAddress()
    {
        return mAddress;
    }

    public boolean isLocationObfuscated()
    {
        return mIsLocationObfuscated;
    }

    @Override
    public void writeDetails(JsonWriter writer)
    {
        try
        {
            // JSON keys differ from the Address getter names in places; for example, getAdminArea
            // is written as "state" and getLocality as "city".
            writer.beginObject();
            GsonHelper.writeIfPresent(writer, "state", mAddress.getAdminArea());
            GsonHelper.writeIfPresent(writer, "country_code", mAddress.getCountryCode());
            GsonHelper.writeIfPresent(writer, "country_name", mAddress.getCountryName());
            GsonHelper.writeIfPresent(writer, "feature_name", mAddress.getFeatureName());
            GsonHelper.writeIfPresent(writer, "city", mAddress.getLocality());
            GsonHelper.writeIfPresent(writer, "phone", mAddress.getPhone());
            GsonHelper.writeIfPresent(writer, "postal_code", mAddress.getPostalCode());
            GsonHelper.writeIfPresent(writer, "premise", mAddress.getPremises());
            GsonHelper.writeIfPresent(writer, "sub_admin_area", mAddress.getSubAdminArea());
            GsonHelper.writeIfPresent(writer, "sub_locality", mAddress.getSubLocality());
            GsonHelper.writeIfPresent(writer, "sub_thoroughfare", mAddress.getSubThoroughfare());
            GsonHelper.writeIfPresent(writer, "thoroughfare", mAddress.getThoroughfare());
            GsonHelper.writeIfPresent(writer, "url", mAddress.getUrl());

            // The flag is written on every event, so a reader of the JSON can tell why the address
            // and location keys are absent.
            writer.name("obfuscated").value(mIsLocationObfuscated);

            if (!mIsLocationObfuscated)
            {
                List<String> addressLines = getAddressLines();
                // With no address lines, the "address" key is skipped entirely rather than written
                // as an empty array.
                if (!addressLines.isEmpty())
                {
                    writer.name("address").beginArray();
                    for (String line : addressLines)
                    {
                        writer.value(line);
                    }
                    writer.endArray();
                }
                // Address.getLatitude and getLongitude throw IllegalStateException when the
                // Address has no coordinates. The catch below then traces it, and the object is
                // left without the identifiers and unclosed.
                writer.name("location").beginObject()
                        .name("latitude").value(mAddress.getLatitude())
                        .name("longitude").value(mAddress.getLongitude())
                        .endObject();
            }

            writer.name("correlation_id").value(mCorrelationId)
                    .name("parent_correlation_id").value(mParentCorrelationId)
                    .name("visit_id").value(mVisitId)
                    .endObject();
        } catch (Exception exception)
        {
            // Any failure is traced and swallowed rather than reported to the caller.
            TRACER.traceError(exception);
        }
    }

    private List<String> getAddressLines()
    {
        List<String> addressLines = new ArrayList<>();

        // getMaxAddressLineIndex() is the last valid index, or -1 when there are no lines
        for (int index = 0; index <= mAddress.getMaxAddressLineIndex(); index++)
        {
            addressLines.add(mAddress.getAddressLine(index));
        }

        return addressLines;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        ReverseGeocodedEventItem that = (ReverseGeocodedEventItem) o;

        if (mIsLocationObfuscated != that.mIsLocationObfuscated) return false;
        return !(mAddress != null ? !mAddress.equals(that.mAddress) : that.mAddress != null);

    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + (mAddress != null ? mAddress.hashCode() : 0);
        // The boolean contributes 1 or 0, so two items whose other parts hash alike still differ
        // by one when only the flag differs.
        result = 31 * result + (mIsLocationObfuscated ? 1 : 0);
        return result;
    }

    @Override
    public String toString()
    {
        return "ReverseGeocodedEventItem{" +
                "mAddress=" + mAddress +
                ", mIsLocationObfuscated=" + mIsLocationObfuscated +
                '}';
    }
}
