/*
 * Declares the contract a motion state machine offers its providers. Providers call updateState
 * with the motion state they settled on, and VisitTransition names what one update did to the
 * current visit.
 */
package com.ixtaren.internal.state

import com.ixtaren.api.FoursquareLocation
import com.ixtaren.internal.pilgrim.PilgrimEngine
import com.ixtaren.internal.state.providers.MotionStateProvider
import com.ixtaren.pilgrim.PilgrimLogEntry

interface MotionDetectionStateMachine {

    fun reset()

    fun updateState(
        provider: MotionStateProvider,
        newLocation: FoursquareLocation?,
        logItem: PilgrimLogEntry,
        needsRestart: PilgrimEngine.NeedEngineRestart,
        movingState: MotionState
    )

    /**
     * UNKNOWN marks a machine with no resolved state yet; StateMachineFeature leaves it on its
     * first successful update.
     */
    enum class MotionState {
        UNKNOWN,
        MOVING,
        STOPPED,
    }

    enum class VisitTransition {
        ARRIVAL,
        DEPARTURE,
        NO_ACTION,
    }
}
