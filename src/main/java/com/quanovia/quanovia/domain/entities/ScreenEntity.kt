/*
 * Names two screens, each constant carrying the string key given to it.
 */
package com.quanovia.quanovia.domain.entities

enum class ScreenEntity(val key: String) {
    Registration("registration_screen"),
    Referral("referral_screen")
}
