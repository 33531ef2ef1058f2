/*
 * A timestamped list of state items. Ordering, equality and hashing all use only the timestamp, so
 * a sorted set keeps at most one value per timestamp.
 */
package com.quanovia.quanovia.appstate;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a state value stored in <code>StateType</code> queue.
 *
 * @param <T> the state value type.
 */
public class StateValue<T> implements Comparable<StateValue> {
    @SerializedName("timestamp")
    private long timestamp;
    /**
     * The constructor replaces this empty default with the list it is given.
     */
    private List<T> stateValueList = new ArrayList<>();

    public StateValue(long timestamp, List<T> stateValueList) {
        this.timestamp = timestamp;
        this.stateValueList = stateValueList;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    @Override
    public int compareTo(@NonNull StateValue o) {
        // Orders ascending by timestamp, so first() in StateType's set is the oldest queued value.
        return Double.compare(timestamp, o.getTimestamp());
    }

    /**
     * The timestamp is the sort, equality and hash key, so it must not change while the value sits
     * in a sorted set or hash container.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof StateValue)) {
            return false;
        }

        StateValue<?> that = (StateValue<?>) o;
        return timestamp == that.timestamp;
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits into the low ones, the same scheme as Long.hashCode, and agrees
        // with equals.
        return (int) (timestamp ^ (timestamp >>> 32));
    }

    public List<T> getStateValueList() {
        return stateValueList;
    }

    public void setStateValueList(List<T> stateValueList) {
        this.stateValueList = stateValueList;
    }
}
