package com.ixtaren.internal.models

import android.app.PendingIntent
import android.content.Context
import com.ixtaren.internal.pilgrim.SdkPreferences
import com.ixtaren.internal.util.AndroidUtil
import com.ixtaren.pilgrim.LogLevel
import com.ixtaren.pilgrim.NearbyTrigger
import com.ixtaren.pilgrim.PilgrimExceptionHandler
import com.ixtaren.pilgrim.PilgrimNotificationHandler
import com.ixtaren.pilgrim.PilgrimSdkVisitNotification
import com.ixtaren.pilgrim.PilgrimUserInfo
import kotlin.jvm.JvmStatic

/**
 * A collection of options to control the behavior of the pilgrim library.
 */
data class PilgrimSdkOptions(
        val logLevel: LogLevel,
        val isDebugLoggingEnabled: Boolean,
        val nearbyTriggers: Set<NearbyTrigger>,
        val exceptionHandler: PilgrimExceptionHandler,
        val notificationHandler: PilgrimNotificationHandler,
        private val userInfo: PilgrimUserInfo?,
        val foregroundNotificationText: Int,
        val foregroundNotificationIcon: Int,
        val isForegroundServiceEnabled: Boolean,
        val foregroundNotificationTarget: PendingIntent?,
        val foregroundNotificationChannelId: String,
        val foregroundNotificationTitle: Int,
        val liveConsoleEventsEnabled: Boolean,
        val allowAdIdTracking: Boolean
) {

    /**
     * Holds the process-wide options; it starts as the Builder defaults, so get() never returns
     * null even before setInstance is called.
     */
    companion object {
        private var _instance: PilgrimSdkOptions = PilgrimSdkOptions.Builder().build()

        /**
         * Annotated so Java callers can use PilgrimSdkOptions.get() without going through
         * Companion.
         */
        @JvmStatic
        fun get(): PilgrimSdkOptions {
            return _instance
        }

        /**
         * Replaces the shared options wholesale; nothing here merges with the previous instance,
         * so any field not carried over via toBuilder() falls back to its default.
         */
        @JvmStatic
        fun setInstance(options: PilgrimSdkOptions) {
            _instance = options
        }
    }

    /**
     * Round-trips every field, including the private userInfo, so copy-and-modify keeps values the
     * caller did not touch.
     */
    fun toBuilder(): Builder = Builder(this)

    /**
     * An explicitly set userInfo takes precedence; only when it is null is the value stored in
     * sdkPreferences used.
     */
    fun getUserInfo(sdkPreferences: SdkPreferences)
            = userInfo ?: sdkPreferences.userInfo

    /**
     * A notification handler that ignores every visit.
     */
    class EmptyPilgrimNotificationHandler : PilgrimNotificationHandler() {
        /**
         * Default handler for the Builder: visits are dropped unless a real handler is supplied.
         */
        override fun handleVisit(context: Context, notification: PilgrimSdkVisitNotification) { }
    }

    /**
     * An exception handler that ignores every exception.
     */
    class EmptyPilgrimExceptionHandler : PilgrimExceptionHandler {
        /**
         * Default handler for the Builder: exceptions are swallowed unless a real handler is
         * supplied.
         */
        override fun logException(t: Throwable) { }
    }

    /**
     * A Builder class for [PilgrimSdkOptions]. Use this to construct your PilgrimSdkOptions.
     */
    class Builder() {
        /**
         * Defaults: INFO logging, no triggers, no-op handlers, foreground service off with empty
         * channel id and zero resource ids, ad id tracking allowed.
         */
        private var logLevel = LogLevel.INFO
        private var enableDebugLogs = false
        private var nearbyTriggers: Set<NearbyTrigger> = mutableSetOf()
        private var exceptionHandler: PilgrimExceptionHandler = EmptyPilgrimExceptionHandler()
        private var notificationHandler: PilgrimNotificationHandler = EmptyPilgrimNotificationHandler()
        private var userInfo: PilgrimUserInfo? = null
        private var foregroundNotificationText = 0
        private var foregroundNotificationTitle = 0
        private var foregroundNotificationIcon = 0
        private var isForegroundServiceEnabled = false
        private var foregroundNotificationTarget: PendingIntent? = null
        private var foregroundNotificationChannelId = ""
        private var liveConsoleEventsEnabled = false
        /**
         * Tracking is on unless disableAdIdentitySharing() is called.
         */
        private var allowAdIdTracking = true

        /**
         * Creates a builder pre-filled with the values of [source].
         */
        constructor(source: PilgrimSdkOptions) : this() {
            logLevel = source.logLevel
            enableDebugLogs = source.isDebugLoggingEnabled
            // The set is shared with the source rather than copied.
            nearbyTriggers = source.nearbyTriggers
            exceptionHandler = source.exceptionHandler
            notificationHandler = source.notificationHandler
            userInfo = source.userInfo
            foregroundNotificationIcon = source.foregroundNotificationIcon
            foregroundNotificationText = source.foregroundNotificationText
            isForegroundServiceEnabled = source.isForegroundServiceEnabled
            foregroundNotificationTarget = source.foregroundNotificationTarget
            foregroundNotificationChannelId = source.foregroundNotificationChannelId
            foregroundNotificationTitle = source.foregroundNotificationTitle
            liveConsoleEventsEnabled = source.liveConsoleEventsEnabled
            allowAdIdTracking = source.allowAdIdTracking
        }

        /**
         * Construct a new instance of [PilgrimSdkOptions]
         */
        fun build() = PilgrimSdkOptions(
                logLevel,
                enableDebugLogs,
                nearbyTriggers,
                exceptionHandler,
                notificationHandler,
                userInfo,
                foregroundNotificationText,
                foregroundNotificationIcon,
                isForegroundServiceEnabled,
                foregroundNotificationTarget,
                foregroundNotificationChannelId,
                foregroundNotificationTitle,
                liveConsoleEventsEnabled,
                allowAdIdTracking
        )

        /**
         * When provided, this will prevent the PilgrimSdk from sharing ad identity information.
         */
        fun disableAdIdentitySharing() = apply { allowAdIdTracking = false }

        /**
         * When provided, this option will prevent the PilgrimSdk from using a foreground service.
         */
        fun disableForegroundService() = apply { isForegroundServiceEnabled = false }

        /**
         * When provided, this will enable or disable debug logging for the PilgrimSdk.
         */
        fun enableDebugLogs(enableDebugLogs: Boolean) = apply { this.enableDebugLogs = enableDebugLogs }

        /**
         * Enables the foreground service, which shows a foreground notification built from the
         * given channel id, title, text, icon and the PendingIntent fired when it is clicked.
         */
        fun enableForegroundService(
                channelId: String,
                notificationText: Int,
                notificationTitle: Int,
                notificationIcon: Int,
                notificationTarget: PendingIntent) = apply {
            // All foreground notification fields are set together; the resource ids default to 0
            // otherwise, so enabling the service any other way would leave the notification
            // without title, text or icon.
            foregroundNotificationChannelId = channelId
            isForegroundServiceEnabled = true
            foregroundNotificationText = notificationText
            foregroundNotificationIcon = notificationIcon
            foregroundNotificationTarget = notificationTarget
            foregroundNotificationTitle = notificationTitle
        }

        /**
         * Enables or disables live console events. The value is ignored (treated as disabled)
         * unless the app is debuggable.
         */
        fun enableLiveConsoleEvents(context: Context, enableLiveConsoleEvents: Boolean): Builder {
            // A non-debuggable app always gets false here, whatever the caller passes.
            liveConsoleEventsEnabled = if (AndroidUtil.isDebuggable(context)) enableLiveConsoleEvents else false
            return this
        }

        /**
         * Handler for any monitoring exceptions you might want to be aware of.
         */
        fun exceptionHandler(exceptionHandler: PilgrimExceptionHandler) = apply {
            this.exceptionHandler = exceptionHandler
        }

        /**
         * Log level, default is [LogLevel.INFO].
         */
        fun logLevel(logLevel: LogLevel) = apply { this.logLevel = logLevel }

        /**
         * A set of all nearby triggers to monitor.
         */
        fun nearbyTriggers(nearbyTriggers: Collection<NearbyTrigger>) = apply {
            // An incoming Set is kept as is (not copied); any other collection is converted to a
            // set, dropping duplicates.
            this.nearbyTriggers = nearbyTriggers as? Set<NearbyTrigger> ?: nearbyTriggers.toMutableSet()
        }

        /**
         * A listener for notifications related to the sdk's visit monitoring.
         */
        fun notificationHandler(notificationHandler: PilgrimNotificationHandler) = apply {
            this.notificationHandler = notificationHandler
        }

        /**
         * User information.
         */
        fun userInfo(userInfo: PilgrimUserInfo?) = apply {
            this.userInfo = userInfo
        }
    }
}
