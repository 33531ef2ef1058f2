/*
 * Lists the reasons audio can be muted: USER, EXPAT, SHOW_AD.
 */
package com.quanovia.quanovia.managers

enum class MuteReason {
    USER,
    EXPAT,
    SHOW_AD
}
