package com.ixtaren.internal.pilgrim

import com.ixtaren.internal.util.FsLog
import com.ixtaren.pilgrim.PilgrimErrorReporter

/**
 * Writes caught exceptions to logcat under the SDK's tag.
 */
internal class RealPilgrimErrorReporter : PilgrimErrorReporter {
    override fun reportException(t: Throwable) {
        FsLog.e("ErrorReporter", t.message ?: t.javaClass.name, t)
    }
}
