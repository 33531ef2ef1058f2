// Stand-in for com.google.android.gms.location.places.PlaceFilter of the old play-services-places
// (not served). The project only passes null for it, meaning "any place".
package com.google.android.gms.location.places;

public final class PlaceFilter {

    private PlaceFilter() {
    }
}
