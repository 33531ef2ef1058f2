/*
 * Lists channel origins, each constant carrying its own lowercase string key.
 */
package com.quanovia.quanovia.domain.entities

enum class ChannelOriginEntity(val key: String) {
    Scan("scan"),
    Quicktune("quicktune")
}
