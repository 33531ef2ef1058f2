package com.talvato.android.quinoa.lib.playservices.location;

import android.app.PendingIntent;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.playservices.ISenseGoogleApiClient;
import com.talvato.android.quinoa.lib.playservices.ISenseGoogleApiClientCallback;
import com.talvato.android.quinoa.lib.playservices.SenseGoogleApiFactory;
import com.talvato.android.quinoa.lib.playservices.activity.ClientConnectType;

import java.util.HashMap;
import java.util.Map;

/**
 * The LocationClientHandlerV2 provides helper methods for google's playservices google api client to connect.
 * It provides maintanable and singleton way of accessing the google's playservices.
 */
public class LocationClientHandlerV2 implements ILocationClientHandler, ISenseGoogleApiClientCallback<LocationCallbackMessage>
{
	// variables
	private LocationCallbackMessage                         mLastMessage;
	private final QuinoaContext                             mContext;
	private final ISenseGoogleApiClient<LocationCallbackMessage>    mSenseGoogleApiClient;

	// static
	private static LocationClientHandlerV2 sInstance = null;
	private static final Object mLock = new Object();
	private static final Tracer TRACER = new Tracer(LocationClientHandlerV2.class.getSimpleName());

	/**
	 * Private constructor
	 */
	private LocationClientHandlerV2(QuinoaContext context)
	{
		mContext = context;
		mLastMessage = null;

		// The handler registers itself as the callback for the messages sent through this client.
		mSenseGoogleApiClient = new SenseGoogleApiFactory().getSenseGoogleApiClient(context, "SenseLocationClientV2", LocationServices.API);
		mSenseGoogleApiClient.addCallback(this);
	}

	/**
	 * Handles the singleton logic and lock around creating the new instance if it's null
	 * @param context       Base context to construct the ILocationClientHandler
	 * @return              ILocationClientHandler used internally to manage connection logic of google api client separate of the client
	 */
	public static ILocationClientHandler getInstance(QuinoaContext context)
	{
		// This is a double-checked lock, as in the activity handler. Here a null context is not
		// rejected; it is passed on to the constructor.
		if (sInstance == null)
		{
			synchronized (mLock)
			{
				if (sInstance == null)
				{
					sInstance = new LocationClientHandlerV2(context);
				}
			}
		}

		return sInstance;
	}

	@Override
	public void startMonitoringLocation(LocationRequest request, Intent listener)
	{
		TRACER.trace("START monitoring requested, location request: " + request);
		mSenseGoogleApiClient.send(new LocationCallbackMessage(ClientConnectType.START, request, listener));
	}

	@Override
	public void startMonitoringLocation(LocationRequest request, LocationListener listener)
	{
		TRACER.trace("START monitoring requested, location request: " + request);
		mSenseGoogleApiClient.send(new LocationCallbackMessage(ClientConnectType.START, request, listener));
	}

	@Override
	public void stopMonitoringLocation(Intent listener)
	{
		TRACER.trace("STOP monitoring requested: " + listener);
		// Stops pass a null request because only the target is used to remove updates.
		mSenseGoogleApiClient.send(new LocationCallbackMessage(ClientConnectType.STOP, null, listener));
	}

	@Override
	public void stopMonitoringLocation(LocationListener listener)
	{
		TRACER.trace("STOP monitoring requested: " + listener);
		mSenseGoogleApiClient.send(new LocationCallbackMessage(ClientConnectType.STOP, null, listener));
	}

	@Override
	public void stopMonitoringLocationIfNotStarted(Intent locationListener)
	{
		// mLastMessage is set only in connected(), so this sends a message only while no message
		// has been handled. A message that has been sent but not yet handled does not count.
		if (mLastMessage == null)
		{
			mSenseGoogleApiClient.send(new LocationCallbackMessage(ClientConnectType.STOP_IF_NOT_STARTED, null, locationListener));
			TRACER.trace("STOP_IF_NOT_STARTED requested and sent");
		}
	}

	@Override
	public QuinoaContext getContext()
	{
		return mContext;
	}

	@Override
	public void connected(QuinoaContext context, GoogleApiClient client, LocationCallbackMessage callbackMessage)
	{
		TRACER.trace("Connected: " + callbackMessage.getConnectType().toString());
		switch (callbackMessage.getConnectType())
		{
			case START:
				requestLocationUpdate(client, callbackMessage);
				break;
			case STOP:
				removeLocationUpdate(client, callbackMessage);
				break;
			case STOP_IF_NOT_STARTED:
				removeLocationUpdateIfNotStarted(client, callbackMessage);
				break;
			default:
				TRACER.trace("ClientConnectType is unknown, shutting down just in case. ConnectType: " + callbackMessage.getConnectType());
				// make sure that if something goes wrong the user isn't scanning
				removeLocationUpdate(client, callbackMessage);
				break;
		}
		// This is recorded after the switch, so removeLocationUpdateIfNotStarted sees the message
		// handled before this one. A message with no target still becomes the last message.
		mLastMessage = callbackMessage;
	}

	/**
	 * Removes location update only if no request has been handled yet
	 * @param client                    Google api client to be removed from
	 * @param callbackMessage           Callback message to clarify what to remove
	 */
	private void removeLocationUpdateIfNotStarted(GoogleApiClient client, LocationCallbackMessage callbackMessage)
	{
		// Checked again because a START may have been handled after this stop was sent but before
		// it reached connected().
		if (mLastMessage == null)
		{
			removeLocationUpdate(client, callbackMessage);
		}
		else
		{
			TRACER.trace("SHUTDOWN_IF_NOT_STARTED called, but current request is: " + mLastMessage.getConnectType());
		}
	}

	/**
	 * Request location update
	 * @param client                    Google api client connected to location services
	 * @param callbackMessage           Callback message contains the type of client connection
	 */
	private void requestLocationUpdate(GoogleApiClient client, LocationCallbackMessage callbackMessage)
	{
		// The Intent target takes precedence. A message with neither target makes no API call, but
		// it is still traced.
		if (callbackMessage.getIntentServiceHandler()!= null)
		{
			// Request and removal both build the PendingIntent from the message's Intent with
			// request code 0, so both are built the same way.
			PendingIntent pendingIntent = mContext.createPendingIntent(callbackMessage.getIntentServiceHandler(), 0);
			LocationServices.FusedLocationApi.requestLocationUpdates(client, callbackMessage.getLocationRequest(), pendingIntent);
		}
		else if (callbackMessage.getLocationListener() != null)
		{
			LocationServices.FusedLocationApi.requestLocationUpdates(client, callbackMessage.getLocationRequest(), callbackMessage.getLocationListener());
		}
		Map<String, Object> locationRequestDetails = new HashMap<String, Object>();
		callbackMessage.appendDetails(locationRequestDetails);
		TRACER.trace("Request location update");
	}

	/**
	 * Remove location update for the client
	 * @param client                    Google api client used for the connection
	 * @param callbackMessage           Callback message contains informations such as what to remove
	 */
	private void removeLocationUpdate(GoogleApiClient client, LocationCallbackMessage callbackMessage)
	{
		TRACER.trace("Remove location update: " + callbackMessage);
		// The same precedence applies as when requesting: the Intent first, then the listener, and
		// nothing if both are null.
		if (callbackMessage.getIntentServiceHandler() != null)
		{
			PendingIntent pendingIntent = mContext.createPendingIntent(callbackMessage.getIntentServiceHandler(), 0);
			LocationServices.FusedLocationApi.removeLocationUpdates(client, pendingIntent);
		}
		else if (callbackMessage.getLocationListener() != null)
		{
			LocationServices.FusedLocationApi.removeLocationUpdates(client, callbackMessage.getLocationListener());
		}
	}


}
