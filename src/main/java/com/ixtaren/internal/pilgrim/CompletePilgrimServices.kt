/*
 * Holds the process-wide set of SDK services, creating most of them on first request and returning
 * the same instance afterwards. The companion's init must run before get. Lazy accessors use
 * double-checked locking on one shared lock. errorReporter and speedStrategyFactory build a new
 * object on each call, while httpFactory, sdkOptions and sdkPreferences return whatever their
 * global getters give. The container passes itself to collaborators such as the API, the logger,
 * the settings and the speed strategy factory.
 */
package com.ixtaren.internal.pilgrim

import android.content.Context
import android.os.Build

import com.ixtaren.internal.data.db.DatabaseProvider
import com.ixtaren.internal.data.locations.LocationHistoryRepository
import com.ixtaren.internal.data.locations.LocationHistoryRepositoryImpl
import com.ixtaren.internal.location.FusedLocationProvider
import com.ixtaren.internal.location.LocationProvider
import com.ixtaren.internal.location.LocationProviderImpl
import com.ixtaren.internal.logging.PilgrimLog
import com.ixtaren.internal.logging.PilgrimLogger
import com.ixtaren.internal.models.PilgrimSdkOptions
import com.ixtaren.internal.network.HttpFactory
import com.ixtaren.internal.network.PilgrimApi
import com.ixtaren.internal.network.RealPilgrimApi
import com.ixtaren.internal.network.executor.RequestExecutor
import com.ixtaren.internal.network.request.Requests
import com.ixtaren.internal.network.wifi.NetworkScanManager
import com.ixtaren.internal.notifications.NotificationConfigHandler
import com.ixtaren.internal.notifications.VisitsNotificationService
import com.ixtaren.internal.notifications.VisitsNotificationServiceImpl
import com.ixtaren.internal.security.encryption.EncryptionEngine
import com.ixtaren.internal.security.encryption.PilgrimEncryptionEngine
import com.ixtaren.internal.security.encryption.PilgrimEncryptionEnginePre23
import com.ixtaren.internal.stopdetection.BaseSpeedStrategy
import com.ixtaren.pilgrim.PilgrimDeviceComponents
import com.ixtaren.pilgrim.PilgrimErrorReporter

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

import kotlin.jvm.JvmStatic

internal class CompletePilgrimServices private constructor(
    private val context: Context
) : PilgrimServiceContainer.PilgrimServices, PilgrimServiceContainer.HasApiAndSdkConfiguration,
    PilgrimServiceContainer.HasConfigAndLogger {

    /**
     * Guards every lazy initialisation below and logout. Accessors call others, such as logger(),
     * while holding it; JVM monitors are reentrant, so a thread re-entering the lock does not
     * deadlock.
     */
    private val lock = Any()

    @Volatile
    private var _logger: PilgrimLogger? = null

    @Volatile
    private var _api: PilgrimApi? = null

    @Volatile
    private var _requestExecutor: RequestExecutor? = null

    /**
     * Built eagerly with the container, so databaseProvider() needs no locking.
     */
    @Volatile
    private var _databaseProvider: DatabaseProvider = DatabaseProvider(context)

    @Volatile
    private var _locationManager: LocationProvider? = null

    @Volatile
    private var _notificationConfig: NotificationConfigHandler? = null

    @Volatile
    private var _deviceComponents: PilgrimDeviceComponents? = null

    @Volatile
    private var _settings: PilgrimSettings? = null

    private var _locationHistoryRepository: LocationHistoryRepository? = null

    private val _signalCollector: SignalCollector = SignalCollector()

    /**
     * Kotlin's lazy is synchronized by default. On API 23 and later the plain engine is used;
     * earlier versions get the variant that is given the SDK preferences.
     */
    private val encryptionEngine: EncryptionEngine by lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PilgrimEncryptionEngine()
        } else {
            PilgrimEncryptionEnginePre23(sdkPreferences())
        }
    }

    private val _wifiManager: NetworkScanManager = NetworkScanManager(context.applicationContext)

    /**
     * The first access builds the logger, the notification config handler and the SDK options if
     * needed, and keeps the one error reporter created at that moment.
     */
    private val visitsNotificationService: VisitsNotificationService by lazy {
        VisitsNotificationServiceImpl(logger(), notificationConfig(), errorReporter(), sdkOptions())
    }

    override fun api(): PilgrimApi {
        // Double-checked: once the field is set, the unlocked read skips the lock. The second read
        // inside the lock stops two threads that both saw null from each building an instance.
        if (_api == null) {
            synchronized(lock) {
                if (_api == null) {
                    _api = RealPilgrimApi(context, this)
                }
            }
        }
        return _api!!
    }

    override fun databaseProvider(): DatabaseProvider = _databaseProvider

    override fun deviceComponents(): PilgrimDeviceComponents {
        if (_deviceComponents == null) {
            synchronized(lock) {
                if (_deviceComponents == null) {
                    _deviceComponents = PilgrimDeviceComponents(logger())
                }
            }
        }
        return _deviceComponents!!
    }

    override fun encryptionEngine(): EncryptionEngine = encryptionEngine

    /**
     * A new reporter is created on every call.
     */
    override fun errorReporter(): PilgrimErrorReporter = RealPilgrimErrorReporter()

    override fun httpFactory(): HttpFactory = HttpFactory.get()

    override fun locationHistoryRepository(): LocationHistoryRepository {
        if (_locationHistoryRepository == null) {
            synchronized(lock) {
                if (_locationHistoryRepository == null) {
                    _locationHistoryRepository = LocationHistoryRepositoryImpl(databaseProvider())
                }
            }
        }
        return _locationHistoryRepository!!
    }

    override fun locationManager(): LocationProvider {
        if (_locationManager == null) {
            synchronized(lock) {
                if (_locationManager == null) {
                    // Reads the field directly rather than calling settings(), so the provider
                    // receives null if settings were never initialised. Without Google Play
                    // services there is no fused location: the platform's providers answer.
                    _locationManager = if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
                        FusedLocationProvider(context, _settings, logger())
                    } else {
                        LocationProviderImpl(context, logger())
                    }
                }
            }
        }
        return _locationManager!!
    }

    override fun logger(): PilgrimLogger {
        if (_logger == null) {
            synchronized(lock) {
                if (_logger == null) {
                    _logger = PilgrimLog(this, this)
                }
            }
        }
        return _logger!!
    }

    override fun logout() {
        // Holding the lock makes any first-time construction on another thread wait until the
        // clearing finishes. Services that are already built stay cached.
        synchronized(lock) {
            // The clear request is submitted to the executor before preferences and the database
            // are cleared locally.
            requestExecutor().submit(Requests.get().clear())
            sdkPreferences().clear()
            _databaseProvider.clearDatabase()
        }
    }

    override fun notificationConfig(): NotificationConfigHandler {
        if (_notificationConfig == null) {
            synchronized(lock) {
                if (_notificationConfig == null) {
                    _notificationConfig = NotificationConfigHandler(context)
                }
            }
        }
        return _notificationConfig!!
    }

    override fun requestExecutor(): RequestExecutor {
        if (_requestExecutor == null) {
            synchronized(lock) {
                if (_requestExecutor == null) {
                    _requestExecutor = RequestExecutor()
                }
            }
        }
        return _requestExecutor!!
    }

    override fun sdkOptions(): PilgrimSdkOptions = PilgrimSdkOptions.get()

    override fun sdkPreferences(): SdkPreferences {
        return SdkPreferences.get()
    }

    override fun settings(): PilgrimSettings {
        if (_settings == null) {
            synchronized(lock) {
                if (_settings == null) {
                    // The object is initialised in a local variable and published only after
                    // init(context) returns. Threads reading _settings without the lock therefore
                    // never see an uninitialised settings object.
                    val settings = PilgrimSettings(this)
                    settings.init(context)
                    _settings = settings
                }
            }
        }
        return _settings!!
    }

    override fun signalCollector(): SignalCollector = _signalCollector

    /**
     * A new factory wrapping this container is created on every call.
     */
    override fun speedStrategyFactory(): BaseSpeedStrategy.SpeedStrategyFactory =
        BaseSpeedStrategy.SpeedStrategyFactory(this)

    override fun visitNotificationService(): VisitsNotificationService = visitsNotificationService

    override fun wifiManager(): NetworkScanManager = _wifiManager

    companion object {

        private var instance: CompletePilgrimServices? = null

        @JvmStatic
        fun init(context: Context): CompletePilgrimServices {
            // Only the first call constructs; later calls return that instance whatever context
            // they pass.
            if (instance == null) {
                instance = CompletePilgrimServices(context)
            }
            return instance!!
        }

        @JvmStatic
        fun get(): CompletePilgrimServices {
            // Throws NullPointerException if init has not run yet.
            return instance!!
        }
    }
}
