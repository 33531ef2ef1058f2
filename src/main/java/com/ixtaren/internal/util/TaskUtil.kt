/*
 * Blocks until a Play services task finishes and turns its failure or an interrupt into an Err
 * instead of throwing.
 */
package com.ixtaren.internal.util

import com.ixtaren.pilgrim.Result
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.concurrent.ExecutionException

internal fun <T> Task<T>.await(): Result<T, Exception> =
    try {
        Result.Ok(Tasks.await(this))
    } catch (e: ExecutionException) {
        Result.Err(e)
    } catch (e: InterruptedException) {
        Result.Err(e)
    }
