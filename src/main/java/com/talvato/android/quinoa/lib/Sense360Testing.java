package com.talvato.android.quinoa.lib;

import android.content.Context;

import com.talvato.android.quinoa.lib.testing.DataCollectionVerification;
import com.talvato.android.quinoa.lib.testing.PersonalizedPlacesIdentificationVerification;
import com.talvato.android.quinoa.lib.testing.SurveyNotificationTesting;
import com.talvato.android.quinoa.lib.testing.constraints.ConnectedToInternet;
import com.talvato.android.quinoa.lib.testing.constraints.HasUserId;
import com.talvato.android.quinoa.lib.testing.constraints.MultiProcessProviderRegistered;
import com.talvato.android.quinoa.lib.testing.constraints.SdkStarted;
import com.talvato.android.quinoa.lib.testing.constraints.TestingConstraint;

/**
 * Main Quinoa testing API class used to run various testing scenarios
 */
public class Sense360Testing {

    public static final String EXTRA_TESTING_FEATURE = "extra_testing_feature";

    /**
     * Will trigger a survey notification. This should only be used for
     * testing.
     *
     * @param context a valid context
     */
    public static void triggerSurveyNotification(Context context) {
        // Each call wraps the context anew and builds its own constraints.
        QuinoaContext quinoaContext = new QuinoaContext(context);
        SurveyNotificationTesting surveyNotificationTesting = new SurveyNotificationTesting(
                quinoaContext, getTestingConstraints(quinoaContext));
        surveyNotificationTesting.start();
    }

    /**
     * Will verify that a set of data will be collected as part of development testing.
     *
     * @param context a valid context
     */
    public static void verifyDataCollection(Context context) {
        QuinoaContext quinoaContext = new QuinoaContext(context);
        DataCollectionVerification dataCollectionVerification = new DataCollectionVerification(
                quinoaContext, getTestingConstraints(quinoaContext));
        dataCollectionVerification.start();
    }

    /**
     * Will verify the personalized place identification for the given visit.
     *
     * @param context             a valid context
     * @param latitude            of the visit used by the test
     * @param longitude           of the visit used by the test
     * @param timestamp           associated with the visit
     * @param duration            of the visit
     */
    public static void verifyPersonalizedPlacesIdentification(Context context,
                                                              double latitude, double longitude,
                                                              double timestamp, double duration) {
        // Coordinates, timestamp and duration are passed through unchanged as doubles.
        QuinoaContext quinoaContext = new QuinoaContext(context);
        PersonalizedPlacesIdentificationVerification personalizedPlacesVerification =
                new PersonalizedPlacesIdentificationVerification(quinoaContext,
                        latitude, longitude, timestamp, duration,
                        getTestingConstraints(quinoaContext));
        personalizedPlacesVerification.start();
    }

    /**
     * Every scenario gets the same four constraints: provider registration, a user id, a started
     * SDK and an internet connection. They are created on each call, so they reflect the state at
     * that moment.
     */
    private static TestingConstraint[] getTestingConstraints(QuinoaContext quinoaContext) {
        // MultiProcessProviderRegistered takes the raw Context, while the other constraints take
        // the wrapper.
        TestingConstraint[] testingConstraints = {
                new MultiProcessProviderRegistered(quinoaContext.getContext()),
                new HasUserId(quinoaContext),
                new SdkStarted(quinoaContext),
                new ConnectedToInternet(quinoaContext)
        };
        return testingConstraints;
    }
}
