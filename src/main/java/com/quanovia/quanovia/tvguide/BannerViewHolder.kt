/*
 * Inflates the banner row for the channel guide list; the holder keeps the inflated view, and
 * onBind leaves that layout unchanged.
 */
package com.quanovia.quanovia.tvguide

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.quanovia.quanovia.R

class BannerViewHolder(
    var view: View
) : RecyclerView.ViewHolder(view) {

    companion object {
        private const val LAYOUT_RES: Int = R.layout.vh_item_banner

        /**
         * Creating ViewHolder instance
         * Inflating the layout mentioned in the method
         */
        fun createViewHolder(
            parent: ViewGroup
        ): BannerViewHolder {
            // attachToRoot is false because RecyclerView adds the row itself; the parent is still
            // passed so the layout params resolve against it.
            val view: View = LayoutInflater
                .from(parent.context)
                .inflate(LAYOUT_RES, parent, false)
            return BannerViewHolder(view)
        }
    }

    fun onBind() {

    }
}
