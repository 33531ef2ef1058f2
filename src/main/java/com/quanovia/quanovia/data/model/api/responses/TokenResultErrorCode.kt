/*
 * Its unknown-user value equals LoginResultErrorCode's; the device-id code is extra.
 */
package com.quanovia.quanovia.data.model.api.responses

class TokenResultErrorCode {
    companion object {
        const val UNKNOWN_USER = "err_no_such_user"
        const val INVALID_DEVICE_ID = "err_invalid_device_id"
    }
}
