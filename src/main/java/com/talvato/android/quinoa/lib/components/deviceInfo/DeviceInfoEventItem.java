/*
 * Represents a device-information event whose JSON details are built from a DeviceServices
 * instance and the android.os.Build constants. The constructor stores the services object and tags
 * the event as DEVICE_INFO. Nothing is read from DeviceServices until writeDetails runs, so the
 * connectivity and location-provider flags reflect the moment of serialization, not of
 * construction.
 */
package com.talvato.android.quinoa.lib.components.deviceInfo;

import android.os.Build;

import com.google.gson.stream.JsonWriter;
import com.talvato.android.quinoa.lib.DeviceServices;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.components.BaseEventItem;
import com.talvato.android.quinoa.lib.components.SensorEventType;

import java.io.IOException;
import java.util.Date;

public class DeviceInfoEventItem extends BaseEventItem
{
    private static final Tracer TRACER = new Tracer("DeviceInfoEventItem");
    /**
     * Kept as a source of live values; equality and hashing depend on its own equals and hashCode.
     */
    private final DeviceServices mDeviceServices;

    public DeviceInfoEventItem(Date timestamp, DeviceServices deviceServices, String correlationId,
                               String parentCorrelationId, long visitId)
    {
        super(timestamp, timestamp, SensorEventType.DEVICE_INFO, correlationId, parentCorrelationId, visitId);
        mDeviceServices = deviceServices;
    }

    @Override
    public void writeDetails(JsonWriter writer)
    {
        try
        {
            // Writes the user id and three live status flags, then the build identifiers and SDK
            // level, then the tracking identifiers, all in one object closed at the end of the
            // chain.
            writer.beginObject()
                    .name("sense_user_id").value(mDeviceServices.getSenseId())
                    .name("is_wifi_connected").value(mDeviceServices.isWifiConnected())
                    .name("is_gps_on").value(mDeviceServices.isGpsEnabled())
                    .name("is_network_on").value(mDeviceServices.isNetworkLocationProviderEnabled())
                    .name("device").value(Build.DEVICE)
                    .name("bootloader").value(Build.BOOTLOADER)
                    .name("brand").value(Build.BRAND)
                    .name("hardware").value(Build.HARDWARE)
                    .name("manufacturer").value(Build.MANUFACTURER)
                    .name("model").value(Build.MODEL)
                    .name("product").value(Build.PRODUCT)
                    .name("sdk_int").value(Build.VERSION.SDK_INT)
                    .name("correlation_id").value(mCorrelationId)
                    .name("parent_correlation_id").value(mParentCorrelationId)
                    .name("visit_id").value(mVisitId)
                    .endObject();
        } catch (IOException e)
        {
            // Only IOException from the writer is caught here; a runtime exception, for example
            // from a null mDeviceServices, propagates to the caller.
            TRACER.traceError(e);
        }
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        // instanceof lets a subclass instance pass this type test; equality then rests on the base
        // fields and mDeviceServices.
        if (!(o instanceof DeviceInfoEventItem)) return false;
        if (!super.equals(o)) return false;

        DeviceInfoEventItem that = (DeviceInfoEventItem) o;

        return !(mDeviceServices != null ? !mDeviceServices.equals(that.mDeviceServices) : that.mDeviceServices != null);

    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + (mDeviceServices != null ? mDeviceServices.hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        // Appends the base class's string form after the services field, so base fields show up in
        // logs too.
        return "DeviceInfoEventItem{" +
                "mDeviceServices=" + mDeviceServices +
                "} " + super.toString();
    }
}
