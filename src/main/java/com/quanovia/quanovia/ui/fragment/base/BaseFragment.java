package com.quanovia.quanovia.ui.fragment.base;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * BaseFragment which each of the application fragments should implement.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Workaround for a known bug: an empty saved state bundle is avoided by always putting a value in it.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The bundle always holds at least this entry before the superclass saves the fragment
        // state, so it is never saved empty.
        outState.putString("WORKAROUND_BUG", "WORKAROUND_BUG");
        super.onSaveInstanceState(outState);
    }

    /**
     * Each fragment supplies the name used when reporting which screen is showing.
     */
    abstract public String getScreenName();
}
