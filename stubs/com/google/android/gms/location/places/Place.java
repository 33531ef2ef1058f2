// Stand-in for com.google.android.gms.location.places.Place of the old play-services-places (not
// served): the members of a place that this project reads.
package com.google.android.gms.location.places;

public interface Place {

    String getId();

    CharSequence getName();
}
