package com.quanovia.quanovia.data.network

/**
 * Bubbled up exception to signify the server did not reply with an access token so we could not
 * log the user in
 */
class MissingTokenFromServerException : Exception() {
}
