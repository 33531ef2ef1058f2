/*
 * Passes activity recognition results to registered callbacks and ties monitoring to that callback
 * list. start and stop add or remove a callback and send start or stop requests through the given
 * IActivityClientHandler. handleIntent later extracts the ActivityRecognitionResult and hands it
 * to each listed callback.
 */
package com.talvato.android.quinoa.lib.playservices.activity;

import android.content.Intent;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.talvato.android.quinoa.lib.BaseIntentService;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.Tracer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActivityIntentService extends BaseIntentService
{
	/**
	 * Static, so callbacks outlive each service instance; the copy-on-write list lets
	 * handleActivity iterate while start or stop change it.
	 */
	private static final List<IActivityIntentServiceCallback> sCallbacks = new CopyOnWriteArrayList<IActivityIntentServiceCallback>();
	private static final Tracer TRACER = new Tracer(ActivityIntentService.class.getSimpleName());
	private static boolean sIsSetup = false;

	public ActivityIntentService()
	{
		super("ActivityIntentService");
	}

	/**
	 * setup - place to setup custom generic conditions before starting/stopping scan for update
	 */
	private static void setup(QuinoaContext context, IActivityClientHandler activityClientHandler)
	{
		// Only the first start or stop call sends a stop request, so monitoring starts from a
		// stopped state.
		if (!sIsSetup)
		{
			sIsSetup = true;
			activityClientHandler.stopMonitoringActivity();
		}
	}

	/**
	 * standardised method used to request scanning for movement/phone handling inside functions
	 */
	public static void start(QuinoaContext context, long interval, IActivityIntentServiceCallback callback, IActivityClientHandler activityClientHandler)
	{
		setup(context, activityClientHandler);

		// A callback already listed (by equals) is not added again and sends no start; each new
		// one sends a start with its own interval.
		if (!sCallbacks.contains(callback))
		{
			sCallbacks.add(callback);
			activityClientHandler.startMonitoringActivity(interval);
		}
		else
		{
			TRACER.traceWarning("callback already added: " + callback.toString());
		}
	}

	/**
	 * Removes the callback and stops activity monitoring once no callbacks remain.
	 */
	public static void stop(QuinoaContext context, IActivityIntentServiceCallback callback, IActivityClientHandler activityClientHandler)
	{
		setup(context, activityClientHandler);

		if (sCallbacks.contains(callback))
		{
			sCallbacks.remove(callback);
			// Monitoring stops only when the last callback leaves: with two registered, removing
			// one keeps updates running.
			if (sCallbacks.size() == 0)
			{
				activityClientHandler.stopMonitoringActivity();
			}
		}
		else
		{
			TRACER.traceWarning("callback not in list: " + callback.toString());
		}
	}

	@Override
	protected void handleIntent(Intent intent)
	{
		// Exceptions from extraction or callbacks are logged, not thrown out of the service.
		try
		{
			handleActivity(intent);
		}
		catch (Exception ex)
		{
			TRACER.traceError(ex);
		}
	}

	private void handleActivity(Intent intent)
	{

		if (!ActivityRecognitionResult.hasResult(intent))
		{
			return;
		}

		ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);

		for (IActivityIntentServiceCallback callback : sCallbacks)
		{
			callback.onActivityUpdated(result);
		}
	}
}
