/*
 * Keeps the forgot-password error code string as a compile-time constant.
 */
package com.quanovia.quanovia.data.model.api.responses

class ForgotPasswordResultErrorCode {
    companion object {
        const val INVALID_EMAIL = "err_no_such_email"
    }
}
