package com.talvato.android.quinoa.lib.testing;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.UserDataManager;
import com.talvato.android.quinoa.lib.components.SensorEventType;
import com.talvato.android.quinoa.lib.helpers.TimeHelper;
import com.talvato.android.quinoa.lib.placedetermination.personalizedplace.PersonalizedPlace;
import com.talvato.android.quinoa.lib.placedetermination.personalizedplace.PersonalizedPlacesIdentifierTask;
import com.talvato.android.quinoa.lib.placedetermination.personalizedplace.PersonalizedPlacesManager;
import com.talvato.android.quinoa.lib.placedetermination.personalizedplace.PersonalizedPlacesRequest;
import com.talvato.android.quinoa.lib.placedetermination.personalizedplace.PersonalizedPlacesResponse;
import com.talvato.android.quinoa.lib.placedetermination.visitevent.VisitDetails;
import com.talvato.android.quinoa.lib.placedetermination.visitevent.VisitEvent;
import com.talvato.android.quinoa.lib.placedetermination.visitevent.VisitEventsManager;
import com.talvato.android.quinoa.lib.testing.constraints.TestingConstraint;
import com.talvato.android.quinoa.lib.visit.VisitEventItem;

import java.util.Date;
import java.util.UUID;

/**
 * Adds the given visit (timestamp and duration in seconds) to the visits kept, sends them all for
 * personalized place identification, stores the home and work places the server answers and shows
 * them. The request runs on its own thread.
 */
public class PersonalizedPlacesIdentificationVerification extends TestingScenario {

    private static final Tracer TRACER = new Tracer("PersonalizedPlacesIdentificationVerification");

    private final double mLatitude;
    private final double mLongitude;
    private final double mTimestamp;
    private final double mDuration;

    public PersonalizedPlacesIdentificationVerification(QuinoaContext quinoaContext, double latitude, double longitude,
                                                        double timestamp, double duration,
                                                        TestingConstraint[] testingConstraints) {
        super(quinoaContext, "Personalized places verification", testingConstraints);
        mLatitude = latitude;
        mLongitude = longitude;
        mTimestamp = timestamp;
        mDuration = duration;
    }

    @Override
    protected void run() {
        showNotification("Identifying personalized places...", true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                identify();
            }
        }, "PersonalizedPlacesIdentificationVerification").start();
    }

    private void identify() {
        try {
            long arrivalMs = (long) (mTimestamp * 1000);
            long departureMs = arrivalMs + (long) (mDuration * 1000);
            VisitDetails visitDetails;
            synchronized (VisitEventItem.VISIT_DATE_FORMAT) {
                visitDetails = new VisitDetails(mLatitude, mLongitude, "0", "Departure",
                        VisitEventItem.VISIT_DATE_FORMAT.format(new Date(arrivalMs)),
                        VisitEventItem.VISIT_DATE_FORMAT.format(new Date(departureMs)));
            }
            VisitEventsManager visitEventsManager = new VisitEventsManager(mQuinoaContext.getContext());
            visitEventsManager.addVisitEvent(new VisitEvent(UUID.randomUUID().toString(), SensorEventType.VISIT.getValue(),
                    System.currentTimeMillis(), new TimeHelper().getGMTOffsetInSeconds(), visitDetails));

            PersonalizedPlacesIdentifierTask task = new PersonalizedPlacesIdentifierTask(mQuinoaContext,
                    new PersonalizedPlacesManager(mQuinoaContext), new UserDataManager(mQuinoaContext).getUserId());
            PersonalizedPlacesResponse response = task.doInBackground(new PersonalizedPlacesRequest(visitEventsManager.getVisitEvents()));
            task.onPostExecute(response);

            if (response == null) {
                showNotification("Identification failed", false);
            } else {
                showNotification("Home: " + describe(response.getHomePlace()) + ", work: " + describe(response.getWorkPlace()), false);
            }
        } catch (Exception e) {
            TRACER.traceError(e);
            showNotification("Identification failed", false);
        }
    }

    private static String describe(PersonalizedPlace place) {
        return place == null ? "none" : place.getLatitude() + ", " + place.getLongitude();
    }
}
