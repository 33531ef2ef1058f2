/*
 * Maps a list position to its key by applying the function to that item.
 */
package com.quanovia.quanovia.ui.quicktune

import com.quanovia.quanovia.data.network.model.ChannelsResponse

class ChannelListKey(private val key: (ChannelsResponse) -> Any, private val items: List<ChannelsResponse>){
    operator fun invoke(index:Int) = key(items[index])
}
