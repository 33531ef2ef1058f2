/*
 * Drives the channel guide RecyclerView, which mixes program rows and banner rows that are chosen
 * by each item's dataType. setDataList swaps in a new list. refreshLiveProgram removes the first
 * program once its end time has passed and marks the next program as live. removeAd removes
 * banners. Every program row reports clicks to this adapter, and the adapter logs the clicked
 * view's tag as the show name.
 */
package com.quanovia.quanovia.tvguide

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.quanovia.quanovia.utils.DateTimeUtils
import com.quanovia.quanovia.utils.EventUtils
import com.quanovia.quanovia.utils.FirebaseCfg
import java.util.Date

/**
 * The same constants are stored in ChannelGuideAdapterData.dataType, returned by getItemViewType
 * and switched on in onCreateViewHolder.
 */
const val DATA_TYPE_PROGRAM = 1
const val DATA_TYPE_BANNER = 2

class ChannelGuideAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    View.OnClickListener {

    /**
     * Read once when the adapter is constructed, then handed to every program row on bind.
     */
    private val buttonText: String = FirebaseCfg.getString("asset_watchlist_button_text")
    private var dataList: MutableList<ChannelGuideAdapterData> = mutableListOf()

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Any view type other than DATA_TYPE_PROGRAM gets a banner holder.
        return when (viewType) {
            DATA_TYPE_PROGRAM -> ProgramViewHolder.createViewHolder(parent)

            else -> BannerViewHolder.createViewHolder(parent)
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun getItemViewType(position: Int): Int {
        return dataList[position].dataType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data: ChannelGuideAdapterData = dataList[position]

        // The holder type and the data type must both match, so a mismatched pair is left unbound.
        if (holder is ProgramViewHolder && data is ChannelGuideAdapterData.ProgramData) {
            holder.onBind(data, buttonText)
            // Every program row shares this adapter as its listener, which makes onClick the
            // single handler for all of them.
            holder.onClickListener = this
        }

        if (holder is BannerViewHolder && data is ChannelGuideAdapterData.BannerData) {
            holder.onBind()
        }
    }

    override fun onClick(v: View?) {
        Bundle().apply {
            // The tag is cast to String?, so a null tag is logged as a null show_name.
            putString("show_name", v?.tag as String?)

            EventUtils.logEvent("asset_watchlist_popup_text", this)
        }
    }

    /**
     * Replacing the data list along with notifying the data change to recycler view
     */
    fun setDataList(dataList: MutableList<ChannelGuideAdapterData>) {
        // The caller's list is kept by reference rather than copied, so the removals in
        // refreshLiveProgram and removeAd also change it.
        this.dataList = dataList
        notifyDataSetChanged()
    }

    /**
     * Finding the live program item position to update the live program
     */
    private fun getLiveProgramItemPosition(): Int {
        // The first ProgramData counts as the live program, and banners ahead of it are skipped;
        // for example, [Banner, Program, Program] gives 1.
        dataList.forEachIndexed { index, data ->
            if (data is ChannelGuideAdapterData.ProgramData) {
                return index
            }
        }

        return -1
    }

    /**
     * Updating the live program based on end time value
     */
    fun refreshLiveProgram() {
        if (dataList.isEmpty()) {
            return
        }

        val liveProgramItemPosition: Int = getLiveProgramItemPosition()
        if (liveProgramItemPosition == -1) {
            return
        }

        var data: ChannelGuideAdapterData.ProgramData
        // The index came from a ProgramData match; if the cast throws anyway, the refresh ends
        // without notifying the view.
        try {
            data = dataList[liveProgramItemPosition]
                    as ChannelGuideAdapterData.ProgramData
        } catch (e: Exception) {
            return
        }

        // An end time that cannot be parsed falls back to now, so the check below passes and that
        // program is dropped.
        val endTime: Date = DateTimeUtils.parseServerDate(data.program.endTime) ?: Date()
        // A difference of zero or more means the program has ended; for example, an end of 10:00
        // checked at 10:00 gives 0, so the program is removed.
        if (System.currentTimeMillis() - endTime.time >= 0L) {
            // After removal the next program is the first program entry left in the list.
            dataList.removeAt(liveProgramItemPosition)

            val nextProgramItemPosition: Int = getLiveProgramItemPosition()
            if (nextProgramItemPosition != -1) {
                // Each call advances by only one program, even when the next program has also
                // ended.
                data = dataList[nextProgramItemPosition]
                        as ChannelGuideAdapterData.ProgramData
                data.isLive = true
            }
        }

        // Notifies even when nothing was removed.
        notifyDataSetChanged()
    }

    /**
     * Drops the banner entries, e.g. once the user holds a subscription.
     */
    fun removeAd() {
        // removeAll returns true only when at least one banner was removed, so otherwise no
        // refresh is sent.
        if (dataList.removeAll { it is ChannelGuideAdapterData.BannerData }) {
            notifyDataSetChanged()
        }
    }
}
