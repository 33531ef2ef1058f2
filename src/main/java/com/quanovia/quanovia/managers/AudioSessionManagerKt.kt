/*
 * Wraps a lambda as an AudioSessionObserver that forwards each event to it, so plain functions can
 * be registered.
 */
@file:JvmName("AudioSessionManagerKt")

package com.quanovia.quanovia.managers

@Suppress("FunctionName")
fun AudioSessionObserver(observer: (AudioSessionEvent) -> Unit): AudioSessionObserver =
    object : AudioSessionObserver {
        override fun onAudioSessionEvent(event: AudioSessionEvent) {
            observer.invoke(event)
        }
    }
