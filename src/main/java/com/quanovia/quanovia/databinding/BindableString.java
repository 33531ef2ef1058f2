package com.quanovia.quanovia.databinding;

import androidx.databinding.BaseObservable;

import java.util.Objects;

/**
 * A text value that a layout binds both ways: the view shows it and typing writes it back. It is
 * never null; it starts empty.
 */
public class BindableString extends BaseObservable {
    private String value = "";

    public String get() {
        return value;
    }

    /** Watchers are told only when the text really changes, so an edit is not echoed back. */
    public void set(String value) {
        String newValue = value == null ? "" : value;
        if (!Objects.equals(this.value, newValue)) {
            this.value = newValue;
            notifyChange();
        }
    }

    public boolean isEmpty() {
        return value.isEmpty();
    }
}
