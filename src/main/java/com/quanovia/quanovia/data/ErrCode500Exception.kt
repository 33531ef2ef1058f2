package com.quanovia.quanovia.data

/**
 * The server failed with HTTP 500 on a request that may be retried later.
 */
class ErrCode500Exception(message: String? = null) : Exception(message)
