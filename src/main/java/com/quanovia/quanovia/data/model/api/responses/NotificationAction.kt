/*
 * Wraps one button operation read from key o and tests it against three names without regard to
 * case.
 */
package com.quanovia.quanovia.data.model.api.responses

import com.google.gson.annotations.SerializedName

class NotificationAction {
    @SerializedName("o")
    var operation: String? = null

    /**
     * A null operation makes every check false; "UPGRADE" also matches.
     */
    val isUpgrade: Boolean
        get() = "upgrade".equals(operation, ignoreCase = true)

    val isShare: Boolean
        get() = "share".equals(operation, ignoreCase = true)

    val isDismiss: Boolean
        get() = "dismiss".equals(operation, ignoreCase = true)

    /**
     * Only a dismiss operation counts as negative.
     */
    val isNegative: Boolean
        get() = isDismiss

    companion object {
        const val NOTIFICATION_OPERATION_DISMISS = "dismiss"
        const val NOTIFICATION_OPERATION_SHARE = "share"
        const val NOTIFICATION_OPERATION_UPGRADE = "upgrade"
    }
}
