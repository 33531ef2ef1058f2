package com.quanovia.quanovia.ui.quicktune

// Yields null for every item.
class ChannelListDefaultKey {
    operator fun invoke(item: Any?): Nothing? = null
}
