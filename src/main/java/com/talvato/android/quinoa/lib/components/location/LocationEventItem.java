package com.talvato.android.quinoa.lib.components.location;

import android.location.Location;

import com.google.gson.stream.JsonWriter;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.components.BaseEventItem;
import com.talvato.android.quinoa.lib.components.SensorEventType;
import com.talvato.android.quinoa.lib.helpers.MathHelper;
import com.talvato.android.quinoa.lib.obfuscation.ObfuscatedLocation;

import java.io.IOException;
import java.util.Date;

/**
 * Represents a location event
 */
public class LocationEventItem extends BaseEventItem {
    private static final Tracer TRACER = new Tracer("LocationEventItem");

    private final ObfuscatedLocation mLocation;

    /**
     * Creates a new location event.
     * @param eventTime the time the event was captured by Quinoa
     * @param eventType the type of event
     * @param location the location details
     */
    public LocationEventItem(Date eventTime, SensorEventType eventType, ObfuscatedLocation location, String correlationId, String parentCorrelationId, long visitId) {
        // The base constructor receives the caller's eventTime and a second Date taken at the
        // moment this item is constructed.
        super(eventTime, new Date(), eventType, correlationId, parentCorrelationId, visitId);
        this.mLocation = location;
    }

    public LocationEventItem(Date eventTime, SensorEventType eventType, Location location, String correlationId, String parentCorrelationId, long visitId) {
        this(eventTime, eventType, new ObfuscatedLocation(location, false), correlationId, parentCorrelationId, visitId);
    }

    /**
     * Gets the location details.
     * @return the location details
     */
    public ObfuscatedLocation getObfuscatedLocation() {
        return mLocation;
    }

    @Override
    public void writeDetails(JsonWriter writer) {
        try {
            writer.beginObject();
            writer.name("latitude").value(mLocation.getLatitude());
            writer.name("longitude").value(mLocation.getLongitude());
            writer.name("obfuscated").value(mLocation.isObfuscated());
            writer.name("speed").value(MathHelper.toDouble(mLocation.getLocation().getSpeed()));
            writer.name("bearing").value(MathHelper.toDouble(mLocation.getLocation().getBearing()));
            writer.name("altitude").value(MathHelper.toDouble(mLocation.getLocation().getAltitude()));
            writer.name("accuracy").value(MathHelper.toDouble(mLocation.getLocation().getAccuracy()));
            // mCorrelationId, mParentCorrelationId and mVisitId are fields inherited from
            // BaseEventItem.
            writer.name("correlation_id").value(mCorrelationId);
            writer.name("parent_correlation_id").value(mParentCorrelationId);
            writer.name("visit_id").value(mVisitId);
            writer.endObject();
        } catch (IOException e) {
            // The IOException is traced and not rethrown, so writeDetails returns normally even
            // when writing stops partway through the object.
            TRACER.traceError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof admits subclasses, and super.equals checks the base fields before the
        // location; a null location equals only another null location.
        if (!(o instanceof LocationEventItem)) return false;
        if (!super.equals(o)) return false;

        LocationEventItem that = (LocationEventItem) o;

        if (mLocation != null ? !mLocation.equals(that.mLocation) : that.mLocation != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the base hash with the location's hash, using 0 for a null location, matching
        // what equals compares.
        return super.hashCode() * 31 + (mLocation != null ? mLocation.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "LocationEventItem{" +
                "mLocation=" + mLocation +
                "} " + super.toString();
    }
}
