package com.talvato.android.quinoa.lib.playservices.activity;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.playservices.ISenseGoogleApiClient;
import com.talvato.android.quinoa.lib.playservices.ISenseGoogleApiClientCallback;
import com.talvato.android.quinoa.lib.playservices.SenseGoogleApiFactory;

import java.util.HashMap;
import java.util.Map;

/**
* The ActivityClientHandlerV2 provides helper methods for google's playservices google api client to connect.
* It provides maintanable and singleton way of accessing the google's playservices.
*/
public class ActivityClientHandlerV2 implements IActivityClientHandler, ISenseGoogleApiClientCallback<ActivityCallbackMessage>
{
	// variables
	private ActivityCallbackMessage                 mLastMessage;
	private final ISenseGoogleApiClient<ActivityCallbackMessage> mSenseGoogleApiClient;
	private final QuinoaContext mContext;

	// statics
	private static final Tracer TRACER = new Tracer(ActivityClientHandlerV2.class.getSimpleName());
	private static ActivityClientHandlerV2 sInstance = null;
	private static Object sLock = new Object();

	/**
	* Private Constructor, to build a new Activity client handler
	*/
	private ActivityClientHandlerV2(QuinoaContext context)
	{
		mLastMessage = null;
		mContext = context;
		// The client is named after this class. This handler registers itself as the callback for
		// the messages sent through the client.
		mSenseGoogleApiClient = new SenseGoogleApiFactory().getSenseGoogleApiClient(context, ActivityClientHandlerV2.class.getSimpleName(), ActivityRecognition.API);
		mSenseGoogleApiClient.addCallback(this);
	}

	/**
	 * Retrieve singleton instance of the client handle
	 * @param context       Context needed for the constructor of instance
	 * @return      ActivityClientHandler interface which wraps the interface
	 */
	public static IActivityClientHandler getInstance(QuinoaContext context)
	{
		// This is a double-checked lock. The outer check skips locking once an instance exists,
		// and the inner check stops two threads that both saw null from each building one.
		if (sInstance == null)
		{
			synchronized (sLock)
			{
				if (sInstance == null)
				{
					// A null context throws only while no instance exists. After that the argument
					// is ignored and the existing instance is returned.
					if (context != null)
					{
						sInstance = new ActivityClientHandlerV2(context);
					}
					else
					{
						throw new RuntimeException("Context cannot be null");
					}
				}
			}
		}

		return sInstance;
	}

	/**
	 * default method used to request scanning for movement/phone handling inside functions
	 */
	@Override
	public void startMonitoringActivity(long activityDetectionInterval)
	{
		TRACER.trace("START monitoring requested, detection interval: " + activityDetectionInterval);
		ActivityCallbackMessage message = new ActivityCallbackMessage(activityDetectionInterval);
		mSenseGoogleApiClient.send(message);
	}

	/**
	 * Requests that activity updates be stopped.
	 */
	@Override
	public void stopMonitoringActivity()
	{
		TRACER.trace("STOP monitoring requested");
		mSenseGoogleApiClient.send(ActivityCallbackMessage.STOP);
	}

	/**
	 * Stop activity updates if no request has been handled yet.
	 */
	@Override
	public void stopMonitoringActivityIfNotStarted()
	{
		// mLastMessage is set only in connected(), so this sends a message only while no message
		// has been handled yet. A message that has been sent but not yet handled does not count.
		if (mLastMessage == null)
		{
			mSenseGoogleApiClient.send(ActivityCallbackMessage.STOP_IF_NOT_STARTED);
			TRACER.trace("STOP_IF_NOT_STARTED requested and sent");
		}
	}

	/**
	 * This runs the action for the message type and then records the message as the last one
	 * handled. The IfNotStarted paths depend on that record.
	 */
	@Override
	public void connected(QuinoaContext context, GoogleApiClient client, ActivityCallbackMessage callbackMessage)
	{
		TRACER.trace(callbackMessage.getConnectType().toString());
		switch (callbackMessage.getConnectType())
		{
			case START:
				requestActivityUpdates(client, callbackMessage);
				break;
			case STOP:
				removeActivityUpdates(client);
				break;
			case STOP_IF_NOT_STARTED:
				removeActivityUpdateIfNotStarted(client);
				break;
			default:
				TRACER.trace("ClientConnectType is unknown, shutting down just in case. ConnectType: " + callbackMessage.getConnectType());
				// make sure that if something goes wrong the user isn't scanning
				ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(client, buildIntentForActivity());
				break;
		}
		// This is set after the switch, so removeActivityUpdateIfNotStarted sees the message
		// handled before this one, not this one.
		mLastMessage = callbackMessage;
	}

	/**
	 * Request activity update and activate query intent to handle the call.
	 * @param client                    Google client
	 * @param callbackMessage           message which was sent.
	 */
	private void requestActivityUpdates(GoogleApiClient client, ActivityCallbackMessage callbackMessage)
	{
		Map<String, Object> intentDetails = new HashMap<String, Object>();
		callbackMessage.appendDetails(intentDetails);
		ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(client, callbackMessage.getInterval(), buildIntentForActivity());
	}

	/**
	 * Remove current Activity Updates from google's Playservices.
	 * @param client        Connected api client
	 */
	private void removeActivityUpdates(GoogleApiClient client)
	{
		Map<String, Object> intentDetails = new HashMap<String, Object>();
		intentDetails.put("request_type", ClientConnectType.STOP.statusId);
		ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(client, buildIntentForActivity());
	}

	/**
	 * Remove the current Activity update if no request has been handled yet
	 * @param client        Connected api client
	 */
	private void removeActivityUpdateIfNotStarted(GoogleApiClient client)
	{
		// Checked again because a START may have been handled between sending this message and it
		// reaching connected().
		if (mLastMessage == null)
		{
			Map<String, Object> intentDetails = new HashMap<String, Object>();
			intentDetails.put("request_type", ClientConnectType.STOP_IF_NOT_STARTED.statusId);
			ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(client, buildIntentForActivity());
		}
	}

	/**
	 * Helper method to create a PendingIntent for the ActivityIntentService
	 * @return      New instance of PendingIntent required by the ActivityHandler
	 */
	private PendingIntent buildIntentForActivity()
	{
		// Requests and removals both target ActivityIntentService, which passes results to its
		// registered callbacks.
		return mContext.createPendingIntent(ActivityIntentService.class);
	}
}
