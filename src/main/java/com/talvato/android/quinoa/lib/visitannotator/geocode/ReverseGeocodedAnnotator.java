/*
 * Turns a visit's most precise location into a street address event. getBestLocationEvent keeps
 * the visit's location-type events that have details and picks the one with the smallest nonzero
 * accuracy value. buildAnnotationEventItem asks the Geocoder for one address at that point. It
 * then wraps the first result with the visit's ids and the location's own flag. The method returns
 * null when no location or no address is found.
 */
package com.talvato.android.quinoa.lib.visitannotator.geocode;

import android.location.Address;
import android.location.Geocoder;
import android.support.annotation.Nullable;

import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.components.BaseEventItem;
import com.talvato.android.quinoa.lib.components.SensorEventType;
import com.talvato.android.quinoa.lib.components.geocode.ReverseGeocodedEventItem;
import com.talvato.android.quinoa.lib.visitannotator.EventFromFile;
import com.talvato.android.quinoa.lib.visitannotator.ParsedEventFileData;
import com.talvato.android.quinoa.lib.visitannotator.VisitAnnotator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Responsible for converting long and lat values into street addresses.  This is a common operation to be applied to visit events.
 *
 */
public class ReverseGeocodedAnnotator implements VisitAnnotator {

    private Geocoder mGeocoder;
    private Tracer mTracer;


    /**
     * Public constructor for the class
     *
     * @param mGeocoder geocoder used to look up addresses
     */
    public ReverseGeocodedAnnotator(Geocoder mGeocoder) {
        this.mTracer = new Tracer("ReverseGeocodedAnnotator");
        this.mGeocoder = mGeocoder;
    }

    @Override
    public BaseEventItem buildAnnotationEventItem(ParsedEventFileData parsedEventData) {

        EventFromFile bestLocation = getBestLocationEvent(parsedEventData.getEvents());

        if (bestLocation == null) {
            // Having no usable location is traced as an error and yields no item.
            mTracer.traceError(new RuntimeException("Failed to find the best location"));
            return null;
        }

        //get the list of address from the location
        List<Address> addresses = null;
        try {
            // Geocoder.getFromLocation is synchronous and may block on network I/O. An IOException
            // is traced and leaves addresses null, which leads to the null return below.
            addresses = mGeocoder.getFromLocation(bestLocation.getDetails().getLatitude(), bestLocation.getDetails().getLongitude(), 1);
            mTracer.trace("Received: " + addresses);
        } catch (IOException ioException) {
            //catch network or other IO problems
            mTracer.traceError(ioException);
        }

        // Handle case where no address is found
        if (addresses == null || addresses.isEmpty() || addresses.get(0) == null) {
            return null;
        } else {
            //we just take the top address
            Address address = addresses.get(0);
            // The Date is the build time, not the time of the location fix.
            return new ReverseGeocodedEventItem(new Date(), parsedEventData.getCorrelationId(),
                    parsedEventData.getParentCorrelationId(), parsedEventData.getVisitId(),address, bestLocation.getDetails().isLocationObfuscated());
        }

    }

    @Override
    public SensorEventType getAnnotationEventType() {
        return SensorEventType.REVERSE_GEOCODED_LOCATION;
    }

    /**
     * This method figures out, which of the location contained in a visit is the most accurate
     *
     * @param events - events to search for location events
     * @return Location EventItem - location event with the most accurate position
     */
    @Nullable
    private EventFromFile getBestLocationEvent(List<EventFromFile> events) {


        // Makes two passes: the first collects qualifying location events, the second picks the
        // best of them.
        List<EventFromFile> locationEvents = new ArrayList<EventFromFile>();
        EventFromFile event;
        double minimumAccuracy = Double.MAX_VALUE;
        // Starting at 0 means that if every accuracy is 0.0, the first location event is returned.
        int bestLocationIndex = 0;

        for (int i = 0; i < events.size(); i++) {
            event = events.get(i);

            if ((isLocationEvent(event.getEventType())) && event.getDetails() != null) {
                locationEvents.add(event);

            }
        }
        for (int j = 0; j < locationEvents.size(); j++) {
            double accuracy = locationEvents.get(j).getDetails().getAccuracy();
            // A lower value is treated as more precise, and 0.0 is treated as having no accuracy.
            // Because of <=, later ties win. Example: accuracies 0.0, 25.0, 10.0 and 10.0 give
            // index 3.
            if (accuracy != 0.0 && accuracy <= minimumAccuracy) {
                minimumAccuracy = accuracy;
                bestLocationIndex = j;
            }
        }
        // Returns null when the visit holds no location events with details.
        return locationEvents.isEmpty() ? null : locationEvents.get(bestLocationIndex);
    }

    private boolean isLocationEvent(int eventType) {
        // Visit events and the four location-change types count as locations. Every other event
        // type is ignored.
        return eventType == SensorEventType.VISIT.getValue()
                || eventType == SensorEventType.NETWORK_LOCATION_CHANGED.getValue()
                || eventType == SensorEventType.GPS_LOCATION_CHANGED.getValue()
                || eventType == SensorEventType.PASSIVE_LOCATION_CHANGED.getValue()
                || eventType == SensorEventType.FUSED_LOCATION.getValue();
    }
}
