package com.quanovia.quanovia.logging

/**
 * Exception subclass with no parameters, so its message is always null.
 */
class LogSyncResponseNull: Exception()
