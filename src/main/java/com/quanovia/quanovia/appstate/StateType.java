package com.quanovia.quanovia.appstate;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentSkipListSet;

/**
 * Represents state type for use with <code>StateChangeListener</code>.
 * Note that we queue the actual values to be presented in state updates for each
 * state type.
 *
 * @param <T> the types of values to queue.
 */
public final class StateType<T> {
    private final Key key;
    private StateChangeListener<T> stateChangeListener;
    /**
     * Sorted by ascending timestamp, holding at most one value per timestamp.
     */
    private final ConcurrentSkipListSet<StateValue<T>> stateValues;

    enum Key {
        TWITTER_UPDATE,
        PROGRAM_INFO_UPDATE,
        AD_TYPE,
        CURATED_CONTENT;
    }

    public StateType(Key key) {
        if (key == null) {
            throw new NullPointerException("StateType key == null");
        }
        this.key = key;
        this.stateValues = new ConcurrentSkipListSet<>();
    }

    /**
     * Set state change listener.
     *
     * @param stateChangeListener state change listener to set.
     */
    public void setStateChangeListener(final @Nullable StateChangeListener<T> stateChangeListener) {
        this.stateChangeListener = stateChangeListener;

        // Registering a listener drops every queued value except the current one. Clearing the
        // listener leaves the queue as is.
        if (stateChangeListener != null) {
            StateValue<T> newestValue = getValue();
            stateValues.clear();
            if (newestValue != null) {
                stateValues.add(newestValue);
            }
        }

        // Starts or stops the shared periodic notification in AppState.
        AppState.INSTANCE.notifyStateChangeListenerModified();
    }

    /**
     * Returns the state value matching the current wall clock time or <code>null</code> if current
     * state isn't yet available at the server.
     *
     * @return the value matching the current time or <code>null</code>.
     */
    @Nullable
    public StateValue<T> getValue() {
        // For example, timestamps 100, 200, 300 with now 250: 100 is pruned and 200 is returned.
        // With now 50, nothing is pruned and 100 is still ahead, so null is returned.
        clearOutdatedItems();
        StateValue<T> toBeServed = !stateValues.isEmpty() ? stateValues.first() : null;
        if (toBeServed != null && toBeServed.getTimestamp() > System.currentTimeMillis()) {
            // Current state (value) not yet available, use fall back!
            toBeServed = null;
        }
        return toBeServed;
    }

    /**
     * Get state type key.
     *
     * @return key.
     */
    Key getKey() {
        return key;
    }

    /**
     * Returns the amount of queued state values.
     *
     * @return size of queue.
     */
    public int getSize() {
        return stateValues.size();
    }

    /**
     * Adds a set of upcoming state values in hope of getting current state in subsequent queries.
     *
     * @param stateValue the state value to add to queue.
     */
    void addAllValues(StateValue<T> stateValue) {
        // Same effect as addValue. A value whose timestamp is already queued is not added.
        final List<StateValue<T>> stateValues = new ArrayList<>();
        stateValues.add(stateValue);
        this.stateValues.addAll(stateValues);
    }

    /**
     * Add single state value item to sorted queue.
     *
     * @param stateValue state value to add to queue.
     * @return this instance for chaining calls.
     */
    @NonNull
    StateType addValue(final @Nullable StateValue<T> stateValue) {
        if (stateValue != null) {
            stateValues.add(stateValue);
        }

        return this;
    }

    /**
     * Clear queue of state values.
     *
     * @return this instance for chaining calls.
     */
    @NonNull
    StateType clearValues() {
        stateValues.clear();
        return this;
    }

    /**
     * Clear outdated items from queue.
     */
    private void clearOutdatedItems() {
        long now = System.currentTimeMillis();
        boolean nowVariantFound = false;
        // Walks from the newest value down. The first value older than now is kept, and everything
        // older than it is removed.
        Iterator<StateValue<T>> iterator = stateValues.descendingIterator();

        while (iterator.hasNext()) {
            StateValue<T> item = iterator.next();
            if (nowVariantFound) {
                // Remove items that doesn't represent current state, no reason keeping them.
                // -- they'll probably wont be retrieved anywho.
                iterator.remove();
                continue;
            }

            // Strictly older than now; a timestamp equal to now is not treated as current.
            if (item.getTimestamp() < now) {
                nowVariantFound = true;
                // Note: do not remove this item since it might be the newest available
                // dataset and more probable to be queried shortly after
            }
        }
    }

    /**
     * Notify state change listener about available data. Note that this must be executed on
     * main thread.
     */
    void notifyStateChangeListener() {
        // Sends only the current value's list, and nothing while no current value exists.
        if (stateChangeListener != null) {
            StateValue<T> newestValue = getValue();
            if (newestValue != null) {
                stateChangeListener.onStateUpdate(newestValue.getStateValueList());
            }
        }
    }

    /**
     * Returns whether a state change listener has been registered.
     *
     * @return boolean indicating registration state.
     */
    boolean hasStateChangeListener() {
        return stateChangeListener != null;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName()
                + "[key=" + key.name()
                + ", nextStateValue=" + getValue()
                + ", queueCount=" + stateValues.size()
                + ", hasChangeListener=" + Boolean.toString(stateChangeListener != null)
                + "]";
    }
}
