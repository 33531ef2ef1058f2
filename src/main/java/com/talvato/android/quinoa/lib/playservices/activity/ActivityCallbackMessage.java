package com.talvato.android.quinoa.lib.playservices.activity;

import java.util.Map;

/**
 * ActivityCallbackMessage is a utility class used to store the connection attempt request type
 * for the google api client.
 */
class ActivityCallbackMessage
{
	// variables
	private final ClientConnectType         mConnectType;
	private final long                      mInterval;

	// statics
	public static final ActivityCallbackMessage STOP                    = new ActivityCallbackMessage(ClientConnectType.STOP);
	/**
	 * The constructor these use is private, so these two constants are the only messages whose
	 * type is not START.
	 */
	public static final ActivityCallbackMessage STOP_IF_NOT_STARTED     = new ActivityCallbackMessage(ClientConnectType.STOP_IF_NOT_STARTED);

	/**
	 * Used for messages that carry no interval.
	 * @param connectType       The type of message
	 */
	private ActivityCallbackMessage(ClientConnectType connectType)
	{
		mConnectType = connectType;
		// -1 marks a message with no interval, and appendDetails writes it as-is.
		mInterval = -1;
	}

	/**
	 * Used when the connection is StartActivity with a specific interval.
	 * @param interval      The interval you wish to use to scan for movement (in ms)
	 */
	public ActivityCallbackMessage(long interval)
	{
		mConnectType = ClientConnectType.START;
		mInterval = interval;
	}

	/**
	 * Getter for mConnectType
	 * @return mConnectType
	 */
	public ClientConnectType getConnectType()
	{
		return mConnectType;
	}

	/**
	 * Getter for mInterval
	 * @return      mInterval
	 */
	public long getInterval()
	{
		return mInterval;
	}

	/**
	 * Append details of class to passed in map
	 * @param details           Map to be appended to
	 */
	public void appendDetails(Map<String, Object> details)
	{
		details.put("request_type", getConnectType().statusId);
		details.put("interval", getInterval());
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (!(o instanceof ActivityCallbackMessage)) return false;

		ActivityCallbackMessage that = (ActivityCallbackMessage) o;

		// Two START messages with different intervals are not equal.
		if (mInterval != that.mInterval) return false;
		return mConnectType == that.mConnectType;

	}

	@Override
	public int hashCode()
	{
		int result = mConnectType.hashCode();
		// This folds the 64-bit interval into 32 bits by XORing its two halves. For example, -1
		// hashes its interval part to 0.
		result = 31 * result + (int) (mInterval ^ (mInterval >>> 32));
		return result;
	}

	@Override
	public String toString()
	{
		return "ActivityCallbackMessage{" +
				"mConnectType=" + mConnectType +
				", mInterval=" + mInterval +
				'}';
	}
}
