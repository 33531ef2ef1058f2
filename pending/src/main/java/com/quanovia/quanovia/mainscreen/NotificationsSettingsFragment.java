/*
 * Shows the notification preferences defined in R.xml.notification_prefrences, on a white
 * background.
 */
package com.quanovia.quanovia.mainscreen;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // super.onCreateView can return null, so the background is set only when a view exists.
        if (v != null) {
            v.setBackgroundColor(getResources().getColor(android.R.color.white));
        }

        return v;
    }

}
