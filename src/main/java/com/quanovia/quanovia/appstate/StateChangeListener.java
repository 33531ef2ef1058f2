package com.quanovia.quanovia.appstate;

import java.util.List;

/**
 * Listener for changes in <code>StateType</code>.
 *
 * @param <T> the generic state type.
 */
public interface StateChangeListener<T> {
    /**
     * Handle state update.
     *
     * @param values current list of state type values.
     */
    void onStateUpdate(List<T> values);
}
