package com.talvato.android.quinoa.lib.playservices.places;

import com.google.android.gms.location.places.PlaceLikelihood;

import java.util.List;

/**
 * A current-place request; its callback gets the places found.
 */
public class PlacesCallbackMessage {

    public interface PlacesCallback {
        void callback(List<PlaceLikelihood> placeLikelihoods);
    }

    private final PlacesCallback mCallback;

    public PlacesCallbackMessage(PlacesCallback callback) {
        mCallback = callback;
    }

    public PlacesCallback getCallback() {
        return mCallback;
    }

    @Override
    public String toString() {
        return "PlacesCallbackMessage{" +
                "mCallback=" + mCallback +
                '}';
    }
}
