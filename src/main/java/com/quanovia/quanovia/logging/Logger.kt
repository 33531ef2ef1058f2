package com.quanovia.quanovia.logging

/**
 * The app's logging surface: one method per severity, each taking a tag and a message, plus
 * record for exceptions that are reported without a crash.
 */
interface Logger {
    fun a(tag: String, message: String)
    fun e(tag: String, message: String)
    fun w(tag: String, message: String)
    fun i(tag: String, message: String)
    fun d(tag: String, message: String)
    fun v(tag: String, message: String)
    fun record(exception: Exception)
}
