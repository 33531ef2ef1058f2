// Stand-in for com.google.android.gms.location.places.PlaceLikelihood of the old
// play-services-places (not served): a place and how likely the device is at it.
package com.google.android.gms.location.places;

public interface PlaceLikelihood {

    Place getPlace();

    float getLikelihood();
}
