/*
 * Wraps the three kinds of input the state machine reacts to, so StateMachineFeature can route
 * each one to the providers that implement the matching interface.
 */
package com.ixtaren.internal.state

import com.ixtaren.api.FoursquareLocation
import com.ixtaren.internal.models.ConnectedWifiInfo
import com.google.android.gms.location.ActivityRecognitionResult
import com.google.android.gms.location.ActivityTransitionResult

sealed class StateEvent {
    class LocationEvent(
            val foursquareLocation: FoursquareLocation
    ) : StateEvent()

    /**
     * The recognition result may be null; the activity provider then falls back to the transition
     * events.
     */
    class ActivityTransitionEvent(
            val activityTransitionResult: ActivityTransitionResult,
            val activityRecognitionResult: ActivityRecognitionResult?
    ) : StateEvent()

    class WifiEvent(
            val connectedWifiInfo: ConnectedWifiInfo
    ) : StateEvent()
}
