/*
 * Stand-in for the pre-AndroidX data-binding runtime's ObservableArrayList
 * (com.android.databinding:library, never served; ObservableList itself comes from the served
 * baseLibrary): an ArrayList that reports inserts and removals to its listeners.
 */
package android.databinding;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ObservableArrayList<T> extends ArrayList<T> implements ObservableList<T> {
    private final List<OnListChangedCallback> callbacks = new ArrayList<>();

    @Override
    public void addOnListChangedCallback(OnListChangedCallback<? extends ObservableList<T>> callback) {
        callbacks.add(callback);
    }

    @Override
    public void removeOnListChangedCallback(OnListChangedCallback<? extends ObservableList<T>> callback) {
        callbacks.remove(callback);
    }

    @Override
    public boolean add(T object) {
        super.add(object);
        notifyInserted(size() - 1, 1);
        return true;
    }

    @Override
    public boolean addAll(Collection<? extends T> collection) {
        int oldSize = size();
        boolean added = super.addAll(collection);
        if (added) {
            notifyInserted(oldSize, size() - oldSize);
        }
        return added;
    }

    @Override
    public boolean addAll(int index, Collection<? extends T> collection) {
        boolean added = super.addAll(index, collection);
        if (added) {
            notifyInserted(index, collection.size());
        }
        return added;
    }

    @Override
    public T remove(int index) {
        T removed = super.remove(index);
        for (OnListChangedCallback callback : new ArrayList<>(callbacks)) {
            callback.onItemRangeRemoved(this, index, 1);
        }
        return removed;
    }

    private void notifyInserted(int start, int count) {
        for (OnListChangedCallback callback : new ArrayList<>(callbacks)) {
            callback.onItemRangeInserted(this, start, count);
        }
    }
}
