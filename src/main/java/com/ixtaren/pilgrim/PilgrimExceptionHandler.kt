package com.ixtaren.pilgrim

/**
 * Given by the host app to learn of the exceptions the SDK catches while monitoring.
 */
interface PilgrimExceptionHandler {
    fun logException(t: Throwable)
}
