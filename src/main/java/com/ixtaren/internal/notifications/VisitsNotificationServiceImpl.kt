/*
 * Decides for each visit whether to pass a notification to the SDK's notification handler,
 * combining the local configuration check with the server response. The secondary constructor
 * takes the notification and exception handlers from the SDK options. An exception thrown by the
 * handler is reported, logged and not rethrown.
 */
package com.ixtaren.internal.notifications

import android.content.Context

import com.ixtaren.api.FoursquareLocation
import com.ixtaren.internal.logging.PilgrimLogger
import com.ixtaren.internal.models.PilgrimSdkOptions
import com.ixtaren.internal.network.response.BasePilgrimResponse
import com.ixtaren.pilgrim.LogLevel
import com.ixtaren.pilgrim.PilgrimErrorReporter
import com.ixtaren.pilgrim.PilgrimExceptionHandler
import com.ixtaren.pilgrim.PilgrimLogEntry
import com.ixtaren.pilgrim.PilgrimNotificationHandler
import com.ixtaren.pilgrim.PilgrimSdkVisitNotification
import com.ixtaren.pilgrim.Visit

internal class VisitsNotificationServiceImpl(
    private val logger: PilgrimLogger?,
    private val notificationConfigHandler: NotificationConfigHandler,
    private val errorReporter: PilgrimErrorReporter,
    private val notificationHandler: PilgrimNotificationHandler,
    private val exceptionHandler: PilgrimExceptionHandler
) : VisitsNotificationService {

    constructor(
        logger: PilgrimLogger,
        notificationConfigHandler: NotificationConfigHandler,
        errorReporter: PilgrimErrorReporter,
        sdkOptions: PilgrimSdkOptions
    ) : this(
        logger = logger,
        notificationConfigHandler = notificationConfigHandler,
        errorReporter = errorReporter,
        notificationHandler = sdkOptions.notificationHandler,
        exceptionHandler = sdkOptions.exceptionHandler
    )

    override fun notifyVisit(context: Context, visit: Visit, latLng: FoursquareLocation, logItem: PilgrimLogEntry, response: BasePilgrimResponse?): Boolean {
        // shouldNotify already returns false for departed visits when exit notifications are
        // disabled, which also blocks the departure path below.
        val shouldNotify = notificationConfigHandler.shouldNotify(visit)
        // A null response means there is no server answer, so the local decision is used on its
        // own.
        val shouldSendOfflineNotification = response == null && shouldNotify
        // A server-side match sends a notification regardless of the local configuration.
        val shouldSendLiveNotification = response != null && response.hasMatchedTrigger()
        // A departure is announced only for a visit whose arrival trigger was sent. Example: a
        // response with no match, a departed visit, an arrival already sent and a true local check
        // make only this flag true, so a notification is still sent.
        val shouldSendDepartureNotification = shouldNotify && visit.hasDeparted() && visit.sentArrivalTrigger

        return if (shouldSendOfflineNotification || shouldSendLiveNotification || shouldSendDepartureNotification) {
            logger?.addPublicLogNote(LogLevel.INFO, "Sending a notification. Exit: ${visit.hasDeparted()}")

            try {
                notificationHandler.handleVisit(context, PilgrimSdkVisitNotification(visit, latLng))
            } catch (e: Exception) {
                errorReporter.reportException(e)
                exceptionHandler.logException(e)
                logger?.addPublicLogNote(LogLevel.ERROR, "There was an exception while handling a notification", e)
            }
            // True means a notification was attempted; it is returned even when the handler threw.
            true
        } else {
            logger?.addPublicLogNote(LogLevel.INFO, "Attempting to send a notification but no triggers matched.")
            false
        }
    }
}
