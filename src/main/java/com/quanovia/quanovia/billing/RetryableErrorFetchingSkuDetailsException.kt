/*
 * Exception type whose message is required and non-null.
 */
package com.quanovia.quanovia.billing

class RetryableErrorFetchingSkuDetailsException(override val message: String) : Exception(message)
