/*
 * Lists deep-link values, each constant carrying its own lowercase string key.
 */
package com.quanovia.quanovia.domain.entities

enum class DeepLinkingEntity(val key: String) {
    Scheme("welrevik"),
    Registration("registration"),
    Referral("referral")
}
