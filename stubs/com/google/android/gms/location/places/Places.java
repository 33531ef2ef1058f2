// Stand-in for com.google.android.gms.location.places.Places of the old play-services-places,
// which no registry serves. There is no place-detection service here: the API handle is the
// location API of play-services-location (so a GoogleApiClient can still be built and connected),
// and getCurrentPlace answers at once with an empty buffer.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationServices;

import java.util.Collections;

public final class Places {

    public static final Api<Api.ApiOptions.NoOptions> PLACE_DETECTION_API = LocationServices.API;

    public static final PlaceDetectionApi PlaceDetectionApi = new PlaceDetectionApi() {
        @Override
        public PendingResult<PlaceLikelihoodBuffer> getCurrentPlace(GoogleApiClient client, PlaceFilter filter) {
            int statusCode = client != null && client.isConnected()
                    ? CommonStatusCodes.SUCCESS : CommonStatusCodes.API_NOT_CONNECTED;
            return PendingResults.immediatePendingResult(new PlaceLikelihoodBuffer(new Status(statusCode),
                    Collections.<PlaceLikelihood>emptyList()));
        }
    };

    private Places() {
    }
}
