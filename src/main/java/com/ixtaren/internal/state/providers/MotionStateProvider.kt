package com.ixtaren.internal.state.providers

import com.ixtaren.internal.state.MotionDetectionStateMachine

/**
 * Defines behaviors for classes providing inputs to the motion detection
 * state machine. Each provider interacts directly with the state machine
 * through the provided interface.
 */
interface MotionStateProvider {

    /**
     * Gets a short identifying property for the provider.
     */
    val name: String

    /**
     * Initializes the provider. The implementation of this abstract method
     * should be used to set up any required data structures, collectors, et
     * cetera.
     *
     * @param stateMachine The motion detection state machine managing this
     * provider.
     */
    fun initialize(stateMachine: MotionDetectionStateMachine)

    /**
     * Clears any data structures and collectors managed by the provider. The
     * implementation of this abstract method should be used to shut down any
     * running processes.
     */
    fun clear()

    /**
     * Resets the provider. Implementations should flush any existing data.
     */
    fun reset()
}
