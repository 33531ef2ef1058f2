/*
 * Runs requests for a Google Play services connection on a dedicated handler thread. send posts
 * each message to that thread. handleMessage then either hands the message straight to every
 * registered callback, when a GoogleApiClient is already connected, or builds and starts a
 * connection with the configured APIs. Once connected, onConnected delivers the most recently
 * recorded message. A suspension or failure records an event through the visit detector and tears
 * the client down, so the next message reconnects. mCurrentMessage, mGoogleApiClient and the work
 * counter are shared by the handler and the connection callbacks.
 */
package com.talvato.android.quinoa.lib.playservices;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.talvato.android.quinoa.lib.ContinuousEventsService;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.components.GenericEventItem;
import com.talvato.android.quinoa.lib.components.SensorEventType;
import com.talvato.android.quinoa.lib.visit.VisitDetector;
import com.talvato.android.quinoa.lib.visit.VisitDetectorBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class SenseGoogleApiClient<TMessage> extends Handler implements ISenseGoogleApiClient<TMessage>, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    // Context to use for getting a play services client
    private final QuinoaContext mContext;

    // Tracer object for tracing output
    private final Tracer mTracer;

    // Google API Client
    private GoogleApiClient mGoogleApiClient;

    // Collection of objects registered to take action on events
    private final List<ISenseGoogleApiClientCallback> mCallbacks = new ArrayList<ISenseGoogleApiClientCallback>();

    // Current apis we want to connect to
    private final Api[] mApis;

    // Current message we're processing
    private TMessage mCurrentMessage;

    // Counter used to determine if GoogleApiClient instance is busy i.e. servicing another message
    private final AtomicInteger mDoingWorkCounter = new AtomicInteger(0);

    /**
     * Private, so instances come only from create, which starts the thread first. getLooper waits
     * until that thread's looper exists.
     */
    private SenseGoogleApiClient(QuinoaContext context, HandlerThread handlerThread, String tag, Api... apis) {
        super(handlerThread.getLooper());
        mContext = context;
        mTracer = new Tracer("SenseGoogleApiClient " + tag);
        mApis = apis;
    }

    /**
     * Factory method constructing a new instance
     *
     * @param <TMessage> Type of object for which requests will be processed
     * @param tag Name of object e.g the listener class name
     * @param apis GoogleApi instances we want this instance to connect to e.g. LocationServices.api
     * @return SenseGoogleApiClient reference for which requests will be processed
     */
    protected static <TMessage> SenseGoogleApiClient<TMessage> create(QuinoaContext context, String tag, Api... apis) {

        try {
            // Each instance gets its own thread named after the tag, so messages for different
            // instances are handled independently of one another.
            HandlerThread handlerThread = new HandlerThread(tag);
            handlerThread.start();

            return new SenseGoogleApiClient<TMessage>(context, handlerThread, tag, apis);

        } catch (Exception ex) {
            new Tracer("SenseGoogleApiClient").traceError(ex);
            // Any failure is traced and then rethrown unchecked, carrying only the original
            // exception's text.
            throw new RuntimeException(ex.toString());
        }
    }

    /**
     * Send a message to the handler for processing i.e. call back with an updated GoogleApiClient instance
     * @param message
     */
    @Override
    public void send(TMessage message) {
        // Delivery happens later on the handler thread, so send returns before any callback runs.
        Message msg = new Message();
        msg.obj = message;
        this.sendMessage(msg);
    }

    // region Callback handler

    @Override
    public void addCallback(ISenseGoogleApiClientCallback callbackClass) {
        mCallbacks.add(callbackClass);
    }

    @SuppressWarnings("unchecked")
    private void doConnect(TMessage message) {
        // The message is recorded even when no connection is started, so the next onConnected
        // passes on whichever message arrived last.
        mCurrentMessage = message;
        mTracer.trace("Connecting: " + mCurrentMessage.toString());
        if (mContext == null) {
            mTracer.trace("Context missing!");
        }
        else if (mApis.length == 0) {
            mTracer.trace("Apis are empty");
        }
        else if (mGoogleApiClient != null && mGoogleApiClient.isConnecting()) {
            mTracer.trace("Connect already pending");
        }
        else {
            mTracer.trace("Building GoogleApiClient");
            GoogleApiClient.Builder builder = mContext.createGoogleApiClientBuilder();

            for (Api api : mApis) {
                builder = builder.addApi(api);
            }

            // Registering this object for both callback kinds routes success to onConnected, and
            // suspension or failure to cleanup.
            mGoogleApiClient = builder
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();

            mGoogleApiClient.connect();
        }
    }

    private void doProcessConnected(TMessage message) {
        mCurrentMessage = message;
        mTracer.trace("Processing: " + mCurrentMessage.toString());
        // Passes the message argument directly, whereas onConnected passes mCurrentMessage.
        for (ISenseGoogleApiClientCallback callbackClass : mCallbacks) {
            callbackClass.connected(mContext, mGoogleApiClient, message);
        }
    }

    // endregion

    // region GoogleApiClient.ConnectionCallbacks callbacks

    @Override
    public void onConnected(Bundle bundle) {
        mTracer.trace("GoogleApiClient onConnected");
        try {
            // A callback that throws ends the loop for the callbacks after it; the error is
            // traced, not rethrown.
            for (ISenseGoogleApiClientCallback callbackClass : mCallbacks) {
                callbackClass.connected(mContext, mGoogleApiClient, mCurrentMessage);
            }
        } catch (Exception ex) {
            mTracer.traceError(ex);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        mTracer.trace("LocationClient: Connection suspended.  cause: " + cause);
        final Map<String, String> eventData = new HashMap<String, String>();
        eventData.put("cause", String.valueOf(cause));
        logError(SensorEventType.GOOGLE_CLIENT_CONNECTION_SUSPENDED, eventData);
        // Dropping the client here means the next handled message goes down the connect path
        // again.
        cleanup();
    }

    // endregion

    // region GoogleApiClient.onConnectionFailedListener callback

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        mTracer.trace("LocationClient: Connection failed.  ConnectionResult: " + connectionResult.toString());
        final Map<String, String> eventData = new HashMap<String, String>();
        eventData.put("error_message", connectionResult.getErrorMessage());
        logError(SensorEventType.GOOGLE_CLIENT_CONNECTION_FAILED, eventData);
        cleanup();
    }

    // endregion

    // region Utility methods

    private void cleanup() {
        try {
            // handleMessage increments the counter on each connect and cleanup decrements it, so
            // it counts connects not yet cleaned up. It feeds only this trace.
            mTracer.trace("slc_counter - cleaning up: " + mDoingWorkCounter.decrementAndGet());
            mTracer.trace("message delivered: " + mCurrentMessage.toString());
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                mTracer.trace("Disconnecting google api client");
                mGoogleApiClient.disconnect();
            }
        }
        catch (Exception ex) {
            mTracer.traceError(ex);
        }
        finally {
            // Cleared in finally, so even a failed disconnect forces the next message to build a
            // fresh client.
            mGoogleApiClient = null;
        }
    }

    // endregion

    @Override
    public void handleMessage(Message msg) {
        Object message = msg.obj;
        mTracer.trace("Handle Message: " + message);

        try {
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                // The cast is unchecked because of erasure, so it cannot fail here.
                doProcessConnected((TMessage) message);
                // While ContinuousEventsService is running the connection stays open for later
                // messages; otherwise it is torn down after this one delivery.
                if (!ContinuousEventsService.isRunning()) {
                    cleanup();
                }
            }
            else {
                mTracer.trace("slc_counter - connecting: " + mDoingWorkCounter.incrementAndGet());
                doConnect((TMessage) message);
            }
        }
        catch (Exception ex) {
            mTracer.traceError(ex);
        }
    }

    private void logError(SensorEventType eventType, Map<String, String> eventData) {
        try {
            // A detector is built for every logged error, and nothing is recorded unless it has an
            // event recorder.
            final VisitDetector detector = VisitDetectorBuilder.build(mContext);
            if (detector.getEventDataRecorder() != null) {
                String askedBy = "";
                if (mCurrentMessage != null) {
                    askedBy = mCurrentMessage.toString();
                }

                // asked_by is added only when the current message exists and its text is
                // non-empty.
                if (!TextUtils.isEmpty(askedBy)) {
                    eventData.put("asked_by", askedBy);
                }

                detector.getEventDataRecorder().onEventOccured(detector, new GenericEventItem(new Date(), eventType, eventData));
            }
        } catch (Exception ex) {
            mTracer.traceError(ex);
        }
    }
}
