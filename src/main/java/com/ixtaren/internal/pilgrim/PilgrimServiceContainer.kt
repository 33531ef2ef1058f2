/*
 * Defines capability interfaces that split a service container into narrow slices: logging,
 * network API, error reporting, device services, SDK configuration and signal collection.
 * Consumers can depend on just the slice they need, while one implementation of PilgrimServices
 * satisfies all of them. Every member is an abstract accessor, so the interfaces hold no state and
 * require no call order.
 */
package com.ixtaren.internal.pilgrim

import com.ixtaren.internal.data.db.DatabaseProvider
import com.ixtaren.internal.data.locations.LocationHistoryRepository
import com.ixtaren.internal.location.LocationProvider
import com.ixtaren.internal.logging.PilgrimLogger
import com.ixtaren.internal.models.PilgrimSdkOptions
import com.ixtaren.internal.network.HttpFactory
import com.ixtaren.internal.network.PilgrimApi
import com.ixtaren.internal.network.executor.RequestExecutor
import com.ixtaren.internal.network.wifi.NetworkScanManager
import com.ixtaren.internal.notifications.NotificationConfigHandler
import com.ixtaren.internal.notifications.VisitsNotificationService
import com.ixtaren.internal.security.encryption.EncryptionEngine
import com.ixtaren.internal.stopdetection.BaseSpeedStrategy
import com.ixtaren.pilgrim.PilgrimDeviceComponents
import com.ixtaren.pilgrim.PilgrimErrorReporter

/**
 * The object only namespaces the interfaces; it has no fields or behaviour of its own.
 */
object PilgrimServiceContainer {
    interface HasPilgrimLogger {
        fun logger(): PilgrimLogger
    }

    interface HasPilgrimApi {
        fun api(): PilgrimApi

        fun httpFactory(): HttpFactory

        fun requestExecutor(): RequestExecutor
    }

    interface HasErrorReporter {
        fun errorReporter(): PilgrimErrorReporter
    }

    interface HasDeviceServices {
        fun locationManager(): LocationProvider

        fun wifiManager(): NetworkScanManager

        fun deviceComponents(): PilgrimDeviceComponents
    }

    interface HasSdkConfiguration {
        fun encryptionEngine(): EncryptionEngine

        fun databaseProvider(): DatabaseProvider

        fun sdkPreferences(): SdkPreferences

        fun sdkOptions(): PilgrimSdkOptions

        fun speedStrategyFactory(): BaseSpeedStrategy.SpeedStrategyFactory

        fun notificationConfig(): NotificationConfigHandler

        fun visitNotificationService(): VisitsNotificationService

        fun locationHistoryRepository(): LocationHistoryRepository

        fun settings(): PilgrimSettings
    }

    interface HasSignalCollector {
        fun signalCollector(): SignalCollector
    }

    /**
     * Adds no members; it names the union of API and configuration access as one type.
     */
    @Suppress("unused", "LongParameterList")
    interface HasApiAndSdkConfiguration :
        HasPilgrimApi,
        HasSdkConfiguration

    /**
     * Adds no members; it combines configuration with logging.
     */
    interface HasConfigAndLogger :
        HasSdkConfiguration,
        HasPilgrimLogger

    @Suppress("unused")
    interface PilgrimServices :
        HasPilgrimLogger,
        HasPilgrimApi,
        HasErrorReporter,
        HasDeviceServices,
        HasSdkConfiguration,
        HasConfigAndLogger,
        HasSignalCollector {
        /**
         * The only member declared here rather than inherited from a slice.
         */
        fun logout()
    }
}
