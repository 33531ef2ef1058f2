/*
 * Maps a position to a content type via the function; out-of-range indexes throw.
 */
package com.quanovia.quanovia.ui.quicktune

import com.quanovia.quanovia.data.network.model.ChannelsResponse

class ChannelListContentType(private val contentType: (ChannelsResponse) -> Any?, private val items: List<ChannelsResponse>) {
    operator fun invoke(index: Int) = contentType(items[index])
}
