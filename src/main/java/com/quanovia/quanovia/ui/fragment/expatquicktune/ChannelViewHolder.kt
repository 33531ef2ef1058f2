/*
 * Binds one channel row: it shows the channel name and, when present, the show name, picks a stop
 * or play icon depending on whether the row is playing, and forwards taps to a callback. The views
 * are looked up once per holder and reused on every rebind, so each bind must reset every view's
 * state. New holders are built through create, which inflates the row layout into the given
 * parent.
 */
package com.quanovia.quanovia.ui.fragment.expatquicktune

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.quanovia.quanovia.R
import com.quanovia.quanovia.data.network.model.ChannelsResponse
import com.quanovia.quanovia.helpers.hide
import com.quanovia.quanovia.helpers.inflate

class ChannelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Lazy lookup calls findViewById only on first access, then keeps the result for the life of
     * this holder.
     */
    private val channelNameTextView by lazy {
        itemView.findViewById<TextView>(R.id.channelNameTextView)
    }
    private val programNameTextView by lazy {
        itemView.findViewById<TextView>(R.id.programNameTextView)
    }

    private val icon by lazy {
        itemView.findViewById<AppCompatImageView>(R.id.image_view_play_quick_tune)
    }

    fun bind(
        channel: ChannelsResponse,
        isPlaying: Boolean,
        onChannelSelected: (ChannelsResponse) -> Unit = {}
    ) {
        channelNameTextView.text = channel.name
        programNameTextView.text = channel.showName
        // Visibility is set on every bind, so a recycled holder that once had an empty show name is
        // shown again when rebound to a channel that has one.
        if (channel.showName.isNullOrEmpty()) programNameTextView.hide()
        else programNameTextView.visibility = View.VISIBLE
        // The icon is set on both branches so a recycled holder never keeps the stop icon from an
        // earlier channel.
        if (isPlaying) icon.setImageResource(R.drawable.ic_stop_quick_tune)
        else icon.setImageResource(R.drawable.ic_play_quick_tune)
        // Each bind replaces the previous listener, so a tap reports the channel bound now, not
        // one from an earlier position.
        itemView.setOnClickListener { onChannelSelected.invoke(channel) }
    }

    companion object {
        fun create(parent: ViewGroup): ChannelViewHolder {
            return ChannelViewHolder(parent.inflate(R.layout.vh_item_acr))
        }
    }
}
