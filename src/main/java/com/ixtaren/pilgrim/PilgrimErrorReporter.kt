package com.ixtaren.pilgrim

/**
 * Records the exceptions the SDK catches for its own diagnostics.
 */
interface PilgrimErrorReporter {
    fun reportException(t: Throwable)
}
