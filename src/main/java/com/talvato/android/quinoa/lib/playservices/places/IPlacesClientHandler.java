package com.talvato.android.quinoa.lib.playservices.places;

public interface IPlacesClientHandler {

    void requestPlaces(PlacesCallbackMessage placesCallbackMessage);
}
