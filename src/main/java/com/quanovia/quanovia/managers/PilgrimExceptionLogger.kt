/*
 * Forwards exceptions passed to this PilgrimExceptionHandler to Timber as error-level log entries.
 */
package com.quanovia.quanovia.managers

import com.ixtaren.pilgrim.PilgrimExceptionHandler
import timber.log.Timber

internal object PilgrimExceptionLogger : PilgrimExceptionHandler {
    override fun logException(e: Throwable) {
        Timber.e(e)
    }
}
