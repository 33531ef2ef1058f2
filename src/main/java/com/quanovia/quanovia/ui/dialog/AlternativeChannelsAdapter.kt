/*
 * Backs the alternative channels list. submitData swaps in a whole new list and redraws every row,
 * and each bound row forwards its taps to onChannelSelected. The callback is captured when a row
 * is bound, so reassigning it only affects rows bound afterwards.
 */
package com.quanovia.quanovia.ui.dialog

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.quanovia.quanovia.data.network.model.AudioChannel

internal class AlternativeChannelsAdapter(var onChannelSelected: (AudioChannel) -> Unit = {}) :
    RecyclerView.Adapter<AcrItemViewHolder>() {

    private var channelsList = listOf<AudioChannel>()

    fun submitData(channels: List<AudioChannel>) {
        channelsList = channels
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AcrItemViewHolder {
        return AcrItemViewHolder.create(parent)
    }

    override fun onBindViewHolder(holder: AcrItemViewHolder, position: Int) {
        holder.bind(channelsList[position], onChannelSelected)
    }

    override fun getItemCount(): Int {
        return channelsList.size
    }
}
