/*
 * Feeds a list of channels to ChannelViewHolder rows. For each row it asks the isPlayingChannel
 * callback which icon to show and passes the onChannelSelected callback on. Assigning dataList or
 * maxItemsToShow redraws the whole list without item-level diffing.
 */
package com.quanovia.quanovia.ui.fragment.expatquicktune

import android.annotation.SuppressLint
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.quanovia.quanovia.data.network.model.ChannelsResponse

class ExpatChannelsAdapter() : RecyclerView.Adapter<ChannelViewHolder>() {
    var onChannelSelected: (ChannelsResponse) -> (Unit) = {}
    var isPlayingChannel: (String) -> (Boolean) = { false }
    var dataList: List<ChannelsResponse> = emptyList()
        @SuppressLint("NotifyDataSetChanged")
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    var maxItemsToShow: Int? = null
        @SuppressLint("NotifyDataSetChanged")
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelViewHolder {
        return ChannelViewHolder.create(parent)
    }

    override fun onBindViewHolder(holder: ChannelViewHolder, position: Int) {
        val channel = dataList[position]
        // isPlayingChannel is only read at bind time, so a change in the playing channel shows
        // only after rows are rebound.
        holder.bind(channel, isPlayingChannel(channel.id), onChannelSelected)
    }

    override fun getItemCount() = count()

    // Caps the list size at maxItemsToShow when a limit is set
    private fun count(): Int {
        // With a limit of 15 and 40 channels there are 15 rows; with 10 channels there are 10; a
        // null limit shows all of them.
        if (maxItemsToShow == null) return dataList.size
        return if (dataList.size > maxItemsToShow!!) maxItemsToShow!!
        else dataList.size
    }
}
