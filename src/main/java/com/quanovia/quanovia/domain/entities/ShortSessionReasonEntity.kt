/*
 * Lists reasons a session was short, each with a hyphenated key, and maps each reason to an event
 * name for logging.
 */
package com.quanovia.quanovia.domain.entities

enum class ShortSessionReasonEntity(val key: String) {
    None("none"),
    NoAudio("no-audio"),
    AudioOutOfSync("audio-out-of-sync"),
    ChoppyAudio("choppy-audio"),
    WrongChannel("wrong-channel"),
    LowVolume("low-volume"),
    WrongLanguage("wrong-language"),
    Other("other");

    fun toShortSessionEvent() : String {
        // Matching is by key, so None and Other both fall to else; for example, None yields
        // short_session_feedback_other.
        return when (key) {
            NoAudio.key -> "short_session_feedback_no_audio"
            LowVolume.key -> "short_session_feedback_low_volume"
            ChoppyAudio.key -> "short_session_feedback_choppy_audio"
            WrongChannel.key -> "short_session_feedback_wrong_channel"
            WrongLanguage.key -> "short_session_feedback_wrong_language"
            AudioOutOfSync.key -> "short_session_feedback_audio_out_of_sync"
            else -> "short_session_feedback_other"
        }
    }
}
