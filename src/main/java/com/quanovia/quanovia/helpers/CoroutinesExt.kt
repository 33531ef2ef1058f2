/*
 * Helpers that resume a continuation or cancel a job only while it is still active, so a cancelled
 * or completed coroutine is not resumed again.
 */
package com.quanovia.quanovia.helpers

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Job

import timber.log.Timber

fun <T> CancellableContinuation<T>.resumeIfActive(value: T) {
    if (isActive) resume(value)
}

fun <T> CancellableContinuation<T>.resumeWithExceptionIfActive(exception: Throwable) {
    if (isActive) {
        resumeWithException(exception)
    } else {
        // The continuation can no longer receive the exception, so it is logged as an error
        // instead of being lost.
        Timber.e(exception)
    }
}

/**
 * Cancels the job unless it has already completed or been cancelled.
 */
fun Job.cancelIfActive() {
    if (isActive) cancel()
}
