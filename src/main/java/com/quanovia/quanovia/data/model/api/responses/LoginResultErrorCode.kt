/*
 * Keeps the unknown-user login error code as a compile-time string constant.
 */
package com.quanovia.quanovia.data.model.api.responses

class LoginResultErrorCode {
    companion object {
        const val UNKNOWN_USER = "err_no_such_user"
    }
}
