/*
 * Renders one audio channel as a list row showing its name and the show name from the first guide
 * entry, and reports a tap on the row through a callback. create inflates the row without
 * attaching it, so the RecyclerView can add it itself. bind runs for each position and replaces
 * both texts and the click listener every time, so a reused row keeps no stale values.
 */
package com.quanovia.quanovia.ui.dialog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.quanovia.quanovia.R
import com.quanovia.quanovia.data.network.model.AudioChannel

internal class AcrItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    companion object {
        @LayoutRes
        const val LAYOUT_RESOURCE = R.layout.vh_item_acr

        fun create(parent: ViewGroup): AcrItemViewHolder {
            val root = LayoutInflater.from(parent.context).inflate(LAYOUT_RESOURCE, parent, false)
            return AcrItemViewHolder(root)
        }
    }

    fun bind(audioChannel: AudioChannel, onChannelSelected: (AudioChannel) -> Unit = {}) {
        val name = audioChannel.name.orEmpty()
        // Appending a space and then trimming strips whitespace from both ends, so " Jazz" becomes
        // "Jazz". A null name becomes an empty string.
        val channelName = "$name ".trim()
        itemView.findViewById<TextView>(R.id.channelNameTextView).text = channelName

        // Only the first guide entry is shown. A null or empty guide, or a null show name, leaves
        // the program text empty.
        itemView.findViewById<TextView>(R.id.programNameTextView).text = ""
        audioChannel.programGuide?.let { programInfoItems ->
            if (programInfoItems.isNotEmpty()) {
                val programInfo = programInfoItems[0]
                programInfo.showName?.let { programNameString ->
                    itemView.findViewById<TextView>(R.id.programNameTextView).text = programNameString
                }
            }
        }

        itemView.setOnClickListener {
            onChannelSelected(audioChannel)
        }
    }
}
