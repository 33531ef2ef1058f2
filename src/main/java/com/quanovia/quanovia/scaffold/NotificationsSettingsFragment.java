/*
 * Shows the notification preferences from the XML resource using the platform PreferenceFragment,
 * which stores the chosen values itself. After the super class creates its view, the list
 * background is painted white.
 */
package com.quanovia.quanovia.scaffold;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.quanovia.quanovia.R;

public class NotificationsSettingsFragment extends PreferenceFragment {

    public static NotificationsSettingsFragment createInstance() {
        return new NotificationsSettingsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.notification_prefrences);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // super.onCreateView may return null, so the color is set only when a view exists.
        if (view != null) {
            view.setBackgroundColor(getResources().getColor(android.R.color.white));
        }
        return view;
    }
}
