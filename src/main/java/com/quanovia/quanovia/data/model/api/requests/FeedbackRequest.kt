/*
 * Models a session feedback payload whose eleven nullable properties Gson writes under snake_case
 * keys. Callers fill a Builder through chained setters, each returning the same builder, then call
 * build(), which copies every stored value into a new FeedbackRequest. The builder also exposes
 * sessionId for reading and can render the reason list as one comma-separated string.
 */
package com.quanovia.quanovia.data.model.api.requests

import com.google.gson.annotations.SerializedName

/**
 * Every property is a var with a null default, which lets build() start from the no-argument
 * constructor and assign fields afterwards.
 */
data class FeedbackRequest(
        @SerializedName("session_id")
        var sessionId: String? = null,

        @SerializedName("session_channel")
        var sessionChannel: String? = null,

        @SerializedName("session_origin")
        var sessionOrigin: String? = null,

        @SerializedName("intended_channel")
        var intendedChannel: String? = null,

        @SerializedName("intended_channel_supported")
        var intendedChannelSupported: Boolean? = null,

        @SerializedName("text")
        var text: String? = null,


        @SerializedName("reason")
        var reason: List<String>? = null,

        @SerializedName("score")
        var score: Int? = null,

        @SerializedName("short_session")
        var shortSession: Boolean? = null,

        @SerializedName("first_session")
        var firstSession: Boolean? = null,

        @SerializedName("adjusted_delay")
        var adjustedDelay: String? = null
) {

    /**
     * Holds values between setter calls; nothing is checked, so any property left unset stays null
     * in the built request.
     */
    class Builder {

        /**
         * Readable from outside, but only changed through setSessionId.
         */
        var sessionId: String? = null
            private set
        private var sessionChannel: String? = null
        private var sessionOrigin: String? = null
        private var intendedChannel: String? = null
        private var intendedChannelSupported: Boolean? = null
        private var reason: List<String>? = null
        private var text: String? = null
        private var score: Int? = null
        private var shortSession: Boolean? = null
        private var firstSession: Boolean? = null
        private var adjustedDelay: String? = null

        /**
         * Joins the reason entries with ", " between them. setReason must have been given a
         * non-null list first, because the !! throws NullPointerException on null. For ["slow",
         * "noisy"], the loop builds "slow, noisy, " and trimming two characters leaves "slow,
         * noisy".
         */
        val reasonAsString: String
            get() {
                val stringBuilder = StringBuilder("")
                // The separator's length, 2, is how much gets cut from the end.
                val emptyTextPaddingSize = ", ".length

                for (r in reason!!) {
                    stringBuilder.append(r).append(", ")
                }

                // Drop the trailing separator, if any
                val trimmedLength = stringBuilder.length - emptyTextPaddingSize
                // An empty list gives a length of 0 - 2 = -2, so the guard skips setLength, which
                // would throw on a negative length, and an empty string is returned.
                if (trimmedLength >= 0) {
                    stringBuilder.setLength(trimmedLength)
                }
                return stringBuilder.toString()
            }

        fun setSessionId(sessionId: String?): Builder {
            this.sessionId = sessionId
            return this
        }

        fun setSessionChannel(sessionChannel: String?): Builder {
            this.sessionChannel = sessionChannel
            return this
        }

        fun setSessionOrigin(sessionOrigin: String?): Builder {
            this.sessionOrigin = sessionOrigin
            return this
        }

        fun setIntendedChannel(intendedChannel: String?): Builder {
            this.intendedChannel = intendedChannel
            return this
        }

        fun setIntendedChannelSupported(intendedChannelSupported: Boolean?): Builder {
            this.intendedChannelSupported = intendedChannelSupported
            return this
        }

        fun setReason(reason: List<String>?): Builder {
            this.reason = reason
            return this
        }

        fun setScore(score: Int?): Builder {
            this.score = score
            return this
        }

        fun setText(text: String?): Builder {
            this.text = text
            return this
        }

        fun setShortSession(shortSession: Boolean?): Builder {
            this.shortSession = shortSession
            return this
        }

        fun setFirstSession(firstSession: Boolean?): Builder {
            this.firstSession = firstSession
            return this
        }

        /**
         * Unlike the other setters, this one takes a non-null String, so it cannot reset
         * adjustedDelay to null.
         */
        fun setAdjustedDelay(adjustedDelay: String): Builder {
            this.adjustedDelay = adjustedDelay
            return this
        }

        /**
         * Each call creates a new request, so later setter calls do not change requests already
         * built, but reason is assigned by reference and the builder and request share that list.
         */
        fun build(): FeedbackRequest {
            val feedbackRequest = FeedbackRequest()
            feedbackRequest.sessionId = this.sessionId
            feedbackRequest.sessionChannel =this. sessionChannel
            feedbackRequest.sessionOrigin = this.sessionOrigin
            feedbackRequest.intendedChannel = this.intendedChannel
            feedbackRequest.intendedChannelSupported = this.intendedChannelSupported
            feedbackRequest.text = this.text
            feedbackRequest.reason = this.reason
            feedbackRequest.score = this.score
            feedbackRequest.shortSession = this.shortSession
            feedbackRequest.firstSession = this.firstSession
            feedbackRequest.adjustedDelay = this.adjustedDelay
            return feedbackRequest
        }
    }
}
