/*
 * Fetches the device's likely current places from the Play services Place Detection API and hands
 * them to a caller's callback, at most once per throttle window. A single process-wide instance,
 * created by getInstance, builds a GoogleApiClient for place detection and starts connecting it at
 * construction. requestPlaces routes into connected with the instance's own context and client.
 * connected checks the time since the last request, records the new request time, and registers a
 * result callback that copies the likelihood buffer into a list, passes it on and then releases
 * the buffer. The connection callbacks only trace events.
 */
package com.talvato.android.quinoa.lib.playservices.places;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.PlaceLikelihood;
import com.google.android.gms.location.places.PlaceLikelihoodBuffer;
import com.google.android.gms.location.places.Places;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.TimeConstants;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.playservices.ISenseGoogleApiClientCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PlacesApiClient implements ISenseGoogleApiClientCallback<PlacesCallbackMessage>, IPlacesClientHandler,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Guards creation of sInstance in getInstance.
     */
    private static final Object mLock = new Object();
    private static final Tracer TRACER = new Tracer("PlacesApiClient");
    private static final String LOG_NEW_LINE = "<br>";
    private static PlacesApiClient sInstance;
    GoogleApiClient mClient;
    private final String TAG = "PlacesApiClient";
    private final QuinoaContext mContext;
    /**
     * Starts at the epoch, so the first call to connected always passes the throttle check.
     */
    private Date mLastRequest = new Date(0L);

    private PlacesApiClient(QuinoaContext context) {
        mContext = context;

        if (mClient == null) {
            mClient = mContext.createGoogleApiClientBuilder().addApi(Places.PLACE_DETECTION_API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
            mClient.connect();
        }
    }

    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static PlacesApiClient getInstance(QuinoaContext context) {
        if (sInstance == null) {
            synchronized (mLock) {
                if (sInstance == null) {
                    sInstance = new PlacesApiClient(context);
                }
            }
        }

        return sInstance;
    }

    @Override
    public void requestPlaces(PlacesCallbackMessage placesCallbackMessage) {
        // Passes the instance's own context and client, not per-call ones.
        connected(mContext, mClient, placesCallbackMessage);
    }

    // Allows at most one places request per minute
    private boolean askForRequest() {
        return (new Date().getTime() - mLastRequest.getTime()) >= TimeConstants.SECOND.numMs(60L);
    }

    @Override
    public void connected(QuinoaContext context, GoogleApiClient client,
            final PlacesCallbackMessage placesCallbackMessage) {
        // Throttled requests return without invoking the callback, so the caller gets no result at
        // all for them.
        if (!askForRequest()) {
            return;
        }

        // Recorded before the request is sent, so a request whose result fails or never arrives
        // still blocks further requests for the window.
        mLastRequest = new Date();

        PendingResult<PlaceLikelihoodBuffer> result =
                Places.PlaceDetectionApi.getCurrentPlace(client, null);
        result.setResultCallback(new ResultCallback<PlaceLikelihoodBuffer>() {
            @Override
            public void onResult(PlaceLikelihoodBuffer placeLikelihoods) {
                List<PlaceLikelihood> placeLikelihoodList = new ArrayList<>();

                for (PlaceLikelihood placeLikelihood : placeLikelihoods) {
                    placeLikelihoodList.add(placeLikelihood);
                }

                // Callback exceptions are traced, not propagated, and the finally block frees the
                // buffer even when the callback throws.
                try {
                    placesCallbackMessage.getCallback().callback(placeLikelihoodList);
                } catch (Exception e) {
                    TRACER.traceError(e);
                } finally {
                    placeLikelihoods.release();
                }
            }
        });
    }

    @Override
    public void onConnected(Bundle bundle) {
        TRACER.trace("onConnected");
    }

    @Override
    public void onConnectionSuspended(int i) {
        TRACER.trace("onConnectionSuspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        TRACER.trace("onConnectionFailed");
    }
}
