package com.quanovia.quanovia.data.network.model

import com.google.gson.annotations.SerializedName

/**
 * A message the server pushes over the messaging socket: its type names the popup, the trigger says
 * whether it is shown now or kept until one of the app's trigger events, data and buttons fill the
 * popup.
 */
class MessageResponse {
    @SerializedName("type")
    var type: String? = null

    @SerializedName("trigger")
    var trigger: Trigger? = null

    @SerializedName("data")
    var data: Data? = null

    @SerializedName("buttons")
    var buttons: List<Button>? = null

    class Trigger {
        @SerializedName("now")
        var isNow: Boolean = false

        @SerializedName("events")
        var events: List<String> = ArrayList()

        override fun toString() = "Trigger(now=$isNow, events=$events)"
    }

    class Data {
        /** Remote-config key of the popup image's URL. */
        @SerializedName("image_fb_key")
        var imageFbKey: String? = null

        @SerializedName("learn_more_url")
        var learnMoreUrl: String? = null

        @SerializedName("af_campaign_name")
        var afCampaignName: String? = null

        @SerializedName("channels")
        var channels: List<AudioChannel>? = null

        override fun toString() =
            "Data(imageFbKey=$imageFbKey, learnMoreUrl=$learnMoreUrl, afCampaignName=$afCampaignName, channels=$channels)"
    }

    /**
     * A popup button: text and url are remote-config keys, viewType is "text" or "button", type is
     * "link" or "share".
     */
    class Button {
        @SerializedName("text")
        var text: String? = null

        @SerializedName("view_type")
        var viewType: String? = null

        @SerializedName("type")
        var type: String? = null

        @SerializedName("url")
        var url: String? = null

        override fun toString() = "Button(text=$text, viewType=$viewType, type=$type, url=$url)"
    }

    override fun toString() = "MessageResponse(type=$type, trigger=$trigger, data=$data, buttons=$buttons)"
}
