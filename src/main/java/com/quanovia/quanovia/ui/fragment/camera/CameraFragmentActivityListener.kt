/*
 * Callbacks a camera fragment sends to its host activity: scan clicks, the cancel button request,
 * the chosen user channel and the finished video with its frame results, plus the activity's list
 * of supported channels.
 */
package com.quanovia.quanovia.ui.fragment.camera

import com.quanovia.quanovia.data.network.model.ChannelsResponse
import com.quanovia.quanovia.vision.entities.FrameResult

interface CameraFragmentActivityListener {

    val supportedChannels: List<ChannelsResponse>

    fun showActionBarCancelButton()

    fun onScanButtonClicked()

    fun onVideoCreated(
        videoPath: String,
        frames: ArrayList<FrameResult>,
        initTs: Long,
        deepTv: Boolean,
    )

    fun onUserChannelSet(name: String)
}
