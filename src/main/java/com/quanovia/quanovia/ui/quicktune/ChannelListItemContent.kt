/*
 * Renders one channel row for a lazy list position, reading the item from the captured list and
 * passing that same item to the selection callback.
 */
package com.quanovia.quanovia.ui.quicktune

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

import com.quanovia.quanovia.data.network.model.ChannelsResponse

class ChannelListItemContent(
    private val items: List<ChannelsResponse>,
    private val textColor: Color,
    private val dividerColor: Color,
    private val backgroundColor: Color,
    private val onChannelSelection: (ChannelsResponse) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // Items that are not quick-tune emit nothing, so that position takes no space in the list.
        if (item.isQuickTune()) {
            ChannelListItem(
                response = item,
                textColor = textColor,
                dividerColor = dividerColor,
                backgroundColor = backgroundColor,
                onChannelSelection = { onChannelSelection(item) })
        }
    }
}
