/*
 * Callback contract that delivers a chosen AudioChannel to the implementer.
 */
package com.quanovia.quanovia.ui.dialog

import com.quanovia.quanovia.data.network.model.AudioChannel

interface OnChannelSelectedListener {
    fun onChannelSelected(audioChannel: AudioChannel)
}
