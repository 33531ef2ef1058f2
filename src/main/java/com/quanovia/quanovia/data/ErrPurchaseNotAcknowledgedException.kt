package com.quanovia.quanovia.data

/**
 * The server refused to register a purchase that the store has not acknowledged yet.
 */
class ErrPurchaseNotAcknowledgedException(message: String? = null) : Exception(message)
