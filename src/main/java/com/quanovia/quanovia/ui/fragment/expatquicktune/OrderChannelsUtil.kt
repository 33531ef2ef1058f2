/*
 * Sorts channels into the position each id has in ordersIds, using a map from id to index as the
 * sort key. sortedWith is stable, so unlisted channels keep their input order among themselves.
 */
package com.quanovia.quanovia.ui.fragment.expatquicktune

import com.quanovia.quanovia.data.network.model.ChannelsResponse
import kotlin.comparisons.compareBy
import kotlin.comparisons.naturalOrder
import kotlin.comparisons.nullsLast

object OrderChannelsUtil {

    fun orderChannelsByIdsOrder(
        ordersIds: List<String>,
        channelsList: List<ChannelsResponse>
    ): List<ChannelsResponse> {
        // If an id repeats in ordersIds, associate keeps its last index.
        val order = ordersIds.withIndex().associate { it.value to it.index }
        // channels whose id is not in ordersIds go to the end
        return channelsList.sortedWith(
            compareBy(nullsLast(naturalOrder())) {
                order.get(it.id)
            }
        )
    }
}
