package com.talvato.android.quinoa.lib.notifications;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Represents an event for a notification - used for uploading interactions on notifications {@link QuinoaNotification} to our webservice
 */
public class QuinoaNotificationEvent implements Parcelable {

    /**
     * These values are uploaded as the "act" query parameter.
     */
    public static final int ACTION_SENT = 1;
    public static final int ACTION_CLICKED = 2;
    public static final int ACTION_CANCELED = 3;

    /** The id of the notification this event is related to */
    @SerializedName("notification_id")
    private String mNotificationId;

    /** The id of the event, or the action that took place on the notification */
    @SerializedName("action_id")
    private int mActionId;

    /** The timestamp of when this event happened */
    @SerializedName("timestamp")
    private long mEventTimestamp;

    public QuinoaNotificationEvent(String notificationId, int actionId, long eventTimestamp) {
        mNotificationId = notificationId;
        mActionId = actionId;
        mEventTimestamp = eventTimestamp;
    }

    /**
     * Fields must be read in the same order writeToParcel writes them: id, action, timestamp.
     */
    protected QuinoaNotificationEvent(Parcel in) {
        mNotificationId = in.readString();
        mActionId = in.readInt();
        mEventTimestamp = in.readLong();
    }

    public static final Creator<QuinoaNotificationEvent> CREATOR = new Creator<QuinoaNotificationEvent>() {
        @Override
        public QuinoaNotificationEvent createFromParcel(Parcel in) {
            return new QuinoaNotificationEvent(in);
        }

        @Override
        public QuinoaNotificationEvent[] newArray(int size) {
            return new QuinoaNotificationEvent[size];
        }
    };

    /**
     * Get the notification id this refers to
     * @return the notification id
     */
    public String getNotificationId() {
        return mNotificationId;
    }

    /**
     * Get the id of the event
     * @return the id of the event
     */
    public int getActionId() {
        return mActionId;
    }

    /**
     * Get the timestamp this event was registered
     * @return the timestamp this event was registered
     */
    public long getEventTimestamp() {
        return mEventTimestamp;
    }

    /**
     * Equality covers id, action and timestamp. Events are kept in a HashSet, so two events that
     * match on all three collapse into one.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        QuinoaNotificationEvent that = (QuinoaNotificationEvent) o;

        if (mActionId != that.mActionId) {
            return false;
        }
        if (mEventTimestamp != that.mEventTimestamp) {
            return false;
        }
        // The notification id must be non-null here and in hashCode, or these methods throw.
        return mNotificationId.equals(that.mNotificationId);

    }

    @Override
    public int hashCode() {
        int result = mNotificationId.hashCode();
        result = 31 * result + mActionId;
        // Folds the 64-bit timestamp into 32 bits by XOR of its high and low halves.
        result = 31 * result + (int) (mEventTimestamp ^ (mEventTimestamp >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "NotificationEvent{" +
                "mNotificationId='" + mNotificationId + '\'' +
                ", mActionId='" + mActionId + '\'' +
                ", mEventTimestamp=" + mEventTimestamp +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mNotificationId);
        parcel.writeInt(mActionId);
        parcel.writeLong(mEventTimestamp);
    }

    /**
     * For example, id "abc", action 2 and timestamp 1000 give "abc_2_1000". It uses the same
     * fields as equals, so equal events share a tag.
     */
    public String getTag() {
        return mNotificationId + "_" + mActionId + "_" + mEventTimestamp;
    }
}
