/*
 * Holds the state of one playback session: session id, channel name and id, timing, location,
 * latency, sync counter and playing, muted, favorite and disconnected flags. It can be created
 * from a session id alone, from the full constructor, from the Builder (which takes name, id and
 * latency from an AudioChannel), or unparcelled. writeToParcel and the private Parcel constructor
 * must keep the same field order. disconnect resets the playback fields but keeps the session id,
 * and isValid reports whether both a channel name and a session id are present.
 */
package com.quanovia.quanovia.streaming;

import android.os.Parcel;
import android.os.Parcelable;

import com.quanovia.quanovia.data.network.model.AudioChannel;

public class PlayingParams implements Parcelable
{
	/**
	 * Reads in exactly the order writeToParcel writes; if a field is added or moved in only one of
	 * the two, later values are read into the wrong fields.
	 */
	private PlayingParams(Parcel in) {
		isPlaying = in.readByte() != 0;
		sessionId = in.readString();
		channel = in.readString();
		channelId = in.readString();
		scanStartMillisTime = in.readLong();
		programName = in.readString();
		timeOfProgram = in.readString();
		tunerId = in.readLong();
		latitude = in.readDouble();
		longitude = in.readDouble();
		locationAccuracy = in.readFloat();
		clockDiff = in.readLong();
		latency = in.readDouble();
		isMuted = in.readByte() != 0;
		isFavorite = in.readByte() != 0;
		currentSync = in.readInt();
		// Flags are written as byte 1 or 0, so comparing with 1 here gives the same result as the
		// != 0 checks above.
		isDisconnected = in.readByte() == 1;
	}

	public static final Creator<PlayingParams> CREATOR = new Creator<PlayingParams>() {
		@Override
		public PlayingParams createFromParcel(Parcel in) {
			return new PlayingParams(in);
		}

		@Override
		public PlayingParams[] newArray(int size) {
			return new PlayingParams[size];
		}
	};

	public boolean isFavorite;
	public boolean isPlaying = false;
	/**
	 * Final and set only by constructors, so disconnect cannot clear it.
	 */
	public final String sessionId;
	public long scanStartMillisTime;
	public String channel;
	public String channelId;
	public long tunerId;

	public double latitude;
	public double longitude;
	public float  locationAccuracy;
	public long clockDiff;
	public double latency;
	public boolean isMuted = false;
	public int currentSync;
	public boolean isDisconnected = false;
	public String programName;

	public String timeOfProgram;

	/**
	 * Only the session id, channel and scan start time have setters; build() passes every other
	 * field at its default: 0 for numbers, false for flags, null for program name and time.
	 */
	public static class Builder
	{
		private String sessionId;
		private AudioChannel channel;
		private long scanStartMillisTime;
		private long tunerId;	//Empty
		private double latitude;	//Empty
		private double longitude;
		private float  locationAccuracy;	//Empty
		private long clockDiff;
		private int currentSync;	//Empty
		private boolean isFavorite = false;
		private boolean isPlaying = false;
		private boolean isMuted = false;
		private boolean isDisconected = false;
		private  String programName;
		private String timeOfProgram;

		public Builder()
		{
		}

		public Builder setSessionId(String sessionId)
		{
			this.sessionId = sessionId;
			return this;
		}

		public Builder setChannel(AudioChannel channel)
		{
			this.channel = channel;
			return this;
		}

		public Builder setScanStartMillisTime(long scanStartMillisTime)
		{
			this.scanStartMillisTime = scanStartMillisTime;
			return this;
		}

		public PlayingParams build()
		{
			// The channel must be set before build(), because its name, id and latency are read
			// here. Arguments are matched by position, and latitude comes near the end of the
			// constructor's parameters, so the order here must follow the constructor.
			return new PlayingParams(sessionId, channel.name, channel.id, scanStartMillisTime, tunerId,
					longitude, locationAccuracy, clockDiff, channel.latency, currentSync, isMuted, isFavorite, latitude, programName, timeOfProgram);
		}
	}

	/**
	 * Every other field keeps its default, so channel is null and isValid returns false until a
	 * channel is assigned.
	 */
	public PlayingParams(String sessionId)
	{
		this.sessionId = sessionId;
	}

	/**
	 * isPlaying and isDisconnected are not parameters and keep their initial value of false.
	 */
	public PlayingParams(String sessionId, String channel, String channelId, long scanStartMillisTime,
	                      long tunerId, double longitude, float locationAccuracy, long clockDiff, double latency,
	                      int currentSync, boolean isMuted, boolean isFavorite, double latitude, String programName, String timeOfProgram) {
		this.sessionId = sessionId;
		this.channel = channel;
		this.channelId = channelId;
		this.scanStartMillisTime = scanStartMillisTime;
		this.tunerId = tunerId;
		this.latitude = latitude;
		this.longitude = longitude;
		this.locationAccuracy = locationAccuracy;
		this.clockDiff = clockDiff;
		this.latency = latency;
		this.isMuted = isMuted;
		this.currentSync = currentSync;
		this.isFavorite = isFavorite;
		this.programName = programName;
		this.timeOfProgram = timeOfProgram;
	}


	/**
	 * Also treats the literal text "null" in any case as empty: "NULL" returns false, and so does
	 * "".
	 */
	boolean notEmpty(String s)
	{
		return null != s && !s.isEmpty() && !s.equalsIgnoreCase("null");
	}

	public boolean isValid()
	{
		return notEmpty(channel) && notEmpty(sessionId);
	}

	/**
	 * Afterwards channel is null, so isValid returns false; sessionId and timeOfProgram keep their
	 * values, and isDisconnected set to true marks the object apart from a freshly built one.
	 */
	public void disconnect()
	{
		this.isPlaying = false;
		channel = null;
		channelId = null;
		programName = null;
		scanStartMillisTime = 0;
		tunerId = 0;
		latitude = 0.0;
		longitude = 0.0;
		locationAccuracy = 0.0f;
		clockDiff = 0;
		latency = 0.0;
		isMuted = false;
		isFavorite = false;
		currentSync = 0;
		isDisconnected = true;
	}

	public double getLatency()
	{
		return this.latency;
	}

	@Override
	public String toString() {
		return "PlayingParams{" +
				"isFavorite=" + isFavorite +
				", isPlaying=" + isPlaying +
				", sessionId='" + sessionId + '\'' +
				", scanStartMillisTime=" + scanStartMillisTime +
				", channel='" + channel + '\'' +
				", channelId='" + channelId + '\'' +
				", tunerId=" + tunerId +
				", latitude=" + latitude +
				", longitude=" + longitude +
				", locationAccuracy=" + locationAccuracy +
				", clockDiff=" + clockDiff +
				", latency=" + latency +
				", isMuted=" + isMuted +
				", currentSync=" + currentSync +
				", isDisconected=" + isDisconnected +
				", programName='" + programName + '\'' +
				", timeOfProgram='" + timeOfProgram + '\'' +
				'}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByte((byte) (isPlaying ? 1 : 0));
		dest.writeString(sessionId);
		dest.writeString(channel);
		dest.writeString(channelId);
		dest.writeLong(scanStartMillisTime);
		dest.writeString(programName);
		dest.writeString(timeOfProgram);
		dest.writeLong(tunerId);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeFloat(locationAccuracy);
		dest.writeLong(clockDiff);
		dest.writeDouble(latency);
		dest.writeByte((byte) (isMuted ? 1 : 0));
		dest.writeByte((byte) (isFavorite ? 1 : 0));
		dest.writeInt(currentSync);
		dest.writeByte((byte) (isDisconnected ? 1 : 0));
	}
}
