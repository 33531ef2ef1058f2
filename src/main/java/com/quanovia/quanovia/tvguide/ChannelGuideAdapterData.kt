/*
 * Row models for the channel guide list; each subclass fixes dataType to the view type constant
 * that the adapter switches on.
 */
package com.quanovia.quanovia.tvguide

sealed class ChannelGuideAdapterData(var dataType: Int) {

    data class ProgramData(
        var program: Program,
        var channelIcon: String,
        var isLive: Boolean = false
    ) : ChannelGuideAdapterData(DATA_TYPE_PROGRAM)

    object BannerData : ChannelGuideAdapterData(DATA_TYPE_BANNER)
}
