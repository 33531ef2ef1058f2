package com.talvato.android.quinoa.lib.playservices.location;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.talvato.android.quinoa.lib.BaseIntentService;
import com.talvato.android.quinoa.lib.Tracer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * LocationIntentService - Class for receiving Location from google play services
 */
public class LocationIntentService extends BaseIntentService
{
	private static final Tracer TRACER = new Tracer(LocationIntentService.class.getSimpleName());

	private static final List<ILocationIntentServiceCallback> sCallbacks = new CopyOnWriteArrayList<ILocationIntentServiceCallback>();

	public LocationIntentService()
	{
		super("LocationIntentService");
	}

	/**
	 * Add an ILocationIntentServiceCallback callback for receiving location callbacks
	 * from the intent service
	 * @param callback
	 */
	public static synchronized void addCallback(ILocationIntentServiceCallback callback)
	{
		// Removing first keeps a callback from appearing twice, so it receives each update once.
		// Adding it again moves it to the end of the list.
		removeCallback(callback);
		sCallbacks.add(callback);
	}

	/**
	 * Remove an existing ILocationIntentServiceCallback callback
	 * @param callback
	 */
	public static synchronized void removeCallback(ILocationIntentServiceCallback callback)
	{
		// This removes the first equal entry. A callback that is not in the list is ignored.
		sCallbacks.remove(callback);
	}

	@Override
	protected void handleIntent(Intent intent)
	{
		if (intent != null)
		{
			handleLocation(intent);
		}
	}

	/**
	 * Main entry to handle and deal with the location intent
	 * received by google play services
	 * @param intent
	 */
	private void handleLocation(Intent intent)
	{
		TRACER.trace("Got Update");

		Bundle extras = intent.getExtras();
		// Fused location updates sent to a PendingIntent carry the Location under this key.
		// Missing extras or a missing key give null, and the update is dropped.
		Location location = extras != null ? (Location)extras.get("com.google.android.location.LOCATION") : null;
		if (location != null)
		{
			for (ILocationIntentServiceCallback callback : sCallbacks)
			{
				callback.onLocationUpdate(location);
			}
		}
	}
}
