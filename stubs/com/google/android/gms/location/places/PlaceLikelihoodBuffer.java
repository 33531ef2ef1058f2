// Stand-in for com.google.android.gms.location.places.PlaceLikelihoodBuffer of the old
// play-services-places (not served): the places answered by a current-place query.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PlaceLikelihoodBuffer implements Result, Iterable<PlaceLikelihood> {

    private final Status mStatus;
    private final List<PlaceLikelihood> mPlaceLikelihoods;

    public PlaceLikelihoodBuffer(Status status, List<PlaceLikelihood> placeLikelihoods) {
        mStatus = status;
        mPlaceLikelihoods = new ArrayList<>(placeLikelihoods);
    }

    @Override
    public Status getStatus() {
        return mStatus;
    }

    @Override
    public Iterator<PlaceLikelihood> iterator() {
        return mPlaceLikelihoods.iterator();
    }

    /**
     * Entries read from the buffer are not valid after release.
     */
    public void release() {
        mPlaceLikelihoods.clear();
    }
}
