/*
 * Immutable request for location updates sent through the Google API client wrapper. It holds a
 * ClientConnectType, an optional LocationRequest and one delivery target, either an Intent for an
 * intent service or a LocationListener, with the other field set to null. Value equality over all
 * four fields makes equal requests compare equal, and appendDetails flattens the request into a
 * string-keyed map.
 */
package com.talvato.android.quinoa.lib.playservices.location;

import android.content.Intent;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.talvato.android.quinoa.lib.playservices.activity.ClientConnectType;

import java.util.Map;

class LocationCallbackMessage
{
	private final ClientConnectType         mConnectType;
	private final Intent                    mIntentServiceHandler;
	private final LocationListener          mLocationListener;
	private final LocationRequest           mLocationRequest;

	/**
	 * Intent form: the listener stays null, so LocationClientHandlerV2 takes its PendingIntent
	 * path.
	 */
	public LocationCallbackMessage(ClientConnectType connectType, LocationRequest locationRequest, Intent intentServiceHandler)
	{
		mConnectType = connectType;
		mLocationRequest = locationRequest;
		mIntentServiceHandler = intentServiceHandler;
		mLocationListener = null;
	}

	/**
	 * Listener form: the intent stays null, so the listener path is used.
	 */
	public LocationCallbackMessage(ClientConnectType connectType, LocationRequest locationRequest, LocationListener locationListener)
	{
		mConnectType = connectType;
		mLocationRequest = locationRequest;
		mIntentServiceHandler = null;
		mLocationListener = locationListener;
	}

	public LocationRequest getLocationRequest()
	{
		return mLocationRequest;
	}

	public ClientConnectType getConnectType()
	{
		return mConnectType;
	}

	public Intent getIntentServiceHandler()
	{
		return mIntentServiceHandler;
	}

	public LocationListener getLocationListener()
	{
		return mLocationListener;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (!(o instanceof LocationCallbackMessage)) return false;

		LocationCallbackMessage that = (LocationCallbackMessage) o;

		// Two null requests count as equal; for example, two STOP messages built with a null
		// request and equal intents match.
		if (mLocationRequest != null ? !mLocationRequest.equals(that.mLocationRequest) : that.mLocationRequest != null)
		{
			return false;
		}
		if (mConnectType != that.mConnectType) return false;
		if (mIntentServiceHandler != null ? !mIntentServiceHandler.equals(that.mIntentServiceHandler) : that.mIntentServiceHandler != null)
		{
			return false;
		}
		return !(mLocationListener != null ? !mLocationListener.equals(that.mLocationListener) : that.mLocationListener != null);
	}

	@Override
	public int hashCode()
	{
		// Null fields add 0, which keeps hashCode consistent with the null-tolerant equals.
		int result = mLocationRequest != null ? mLocationRequest.hashCode() : 0;
		result = 31 * result + (mConnectType != null ? mConnectType.hashCode() : 0);
		result = 31 * result + (mIntentServiceHandler != null ? mIntentServiceHandler.hashCode() : 0);
		result = 31 * result + (mLocationListener != null ? mLocationListener.hashCode() : 0);
		return result;
	}

	@Override
	public String toString()
	{
		return "LocationCallbackMessage{" +
				"mConnectType=" + mConnectType +
				", mLocationRequest=" + mLocationRequest +
				", mIntentServiceHandler=" + mIntentServiceHandler +
				", mLocationListener=" + mLocationListener +
				'}';
	}

	public void appendDetails(Map<String, Object> details)
	{
		// Requires a non-null connect type, since its statusId is read directly.
		details.put("request_type", getConnectType().statusId);
		// Priority, interval and expiration are added only when a request exists, so a STOP
		// message built with a null request yields just request_type.
		if (mLocationRequest != null)
		{
			details.put("priority", mLocationRequest.getPriority());
			details.put("interval", mLocationRequest.getInterval());
			details.put("expiration", mLocationRequest.getExpirationTime());
		}
	}
}
