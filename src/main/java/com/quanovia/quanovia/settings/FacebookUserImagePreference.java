/*
 * A Preference subclass that adds no behaviour of its own: its constructors pass their arguments
 * unchanged to the matching androidx Preference constructors, and binding is left to the
 * superclass.
 */
package com.quanovia.quanovia.settings;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

public class FacebookUserImagePreference extends Preference
{
    /**
     * The four constructors match the standard Preference signatures, so the class can be declared
     * in preference XML and inflated like any other Preference.
     */
    public FacebookUserImagePreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public FacebookUserImagePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FacebookUserImagePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FacebookUserImagePreference(Context context) {
        super(context);
    }

    /**
     * Only the superclass runs here, so the row's views are bound exactly as for a plain
     * Preference.
     */
    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
    }
}
