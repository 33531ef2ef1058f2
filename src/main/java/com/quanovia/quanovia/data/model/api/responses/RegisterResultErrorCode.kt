/*
 * Holds registration error codes; this invalid-email code differs from the forgot-password one.
 */
package com.quanovia.quanovia.data.model.api.responses

class RegisterResultErrorCode {
    companion object {
        const val INVALID_EMAIL = "err_invalid_email"
        const val ALREADY_REGISTERED = "err_already_registered"
    }
}
