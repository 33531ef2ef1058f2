package com.ixtaren.internal.exceptions

/**
 * A request to the visit server gave no usable answer (no connection, a server error); the SDK
 * goes on with what it knows locally.
 */
class ForcedFailException(message: String, cause: Throwable? = null) : Exception(message, cause)
