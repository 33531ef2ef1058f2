package com.quanovia.quanovia.data

import com.preference.Preference
import com.quanovia.quanovia.data.network.ChannelsRepository
import com.quanovia.quanovia.data.network.FeedbackRepository
import com.quanovia.quanovia.data.network.SyncRepository
import com.quanovia.quanovia.data.prefs.Prefs

/**
 * One place to reach the repositories and the app's preferences.
 */
object DataManager {
    @JvmStatic
    val channelsRepository: ChannelsRepository
        get() = ChannelsRepository

    @JvmStatic
    val syncRepository: SyncRepository
        get() = SyncRepository.getInstance()

    @JvmStatic
    val feedbackRepository: FeedbackRepository
        get() = FeedbackRepository.getInstance()

    @JvmStatic
    val preferences: Preference
        get() = Prefs.getInstance()
}
