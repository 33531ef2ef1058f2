/*
 * Callbacks a quick tune screen sends to its host: close, audio start and audio stop.
 */
package com.quanovia.quanovia.ui.fragment.quicktune

interface QuickTuneActivityListener {

    fun onCloseClick()

    fun onStartAudio()

    fun onStopAudio()
}
