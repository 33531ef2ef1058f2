// Stand-in for com.google.android.gms.location.places.PlaceDetectionApi of the old
// play-services-places (not served): the current-place query; see Places for what it answers.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public interface PlaceDetectionApi {

    PendingResult<PlaceLikelihoodBuffer> getCurrentPlace(GoogleApiClient client, PlaceFilter filter);
}
