/*
 * Decides the mute state: muted when offline, when not located, or when muted by the user. All
 * three inputs are logged.
 */
package com.quanovia.quanovia.player

import com.quanovia.quanovia.logging.Log

private fun isMuted(
    isOnline: Boolean,
    isLocated: Boolean,
    isUserMuted: Boolean,
): Boolean {
    Log.v(
        "welrevik-session",
        "isOnline=$isOnline    isLocated=$isLocated    isUserMuted=$isUserMuted",
    )

    return !isOnline || !isLocated || isUserMuted
}
