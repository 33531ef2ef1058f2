package com.ixtaren.pilgrim

import android.content.Context
import androidx.work.Configuration
import androidx.work.WorkManager
import com.ixtaren.internal.models.AdInfo
import com.ixtaren.internal.models.PilgrimSdkOptions
import com.ixtaren.internal.pilgrim.CompletePilgrimServices
import com.ixtaren.internal.pilgrim.PilgrimEngine
import com.ixtaren.internal.pilgrim.SdkPreferences
import com.ixtaren.internal.util.FsLog
import com.ixtaren.internal.workers.PilgrimWorkerFactory

/**
 * The SDK's entry: [with] gives it the host app's options, [start] and [stop] turn visit
 * monitoring on and off (it stays on across app starts until stopped). The visit server's base URL
 * is a setting ([setApiBaseUrl]); nothing is sent before it is set.
 */
class PilgrimSdk private constructor(context: Context) {

    internal val services: CompletePilgrimServices
    internal val engine: PilgrimEngine

    init {
        SdkPreferences.init(context)
        services = CompletePilgrimServices.init(context)
        engine = PilgrimEngine(services)
        // The SDK's workers need its factory; other workers fall back to WorkManager's default.
        if (!WorkManager.isInitialized()) {
            WorkManager.initialize(context, Configuration.Builder().setWorkerFactory(PilgrimWorkerFactory(engine, services)).build())
        } else {
            FsLog.w(TAG, "WorkManager was set up before the SDK; its workers may not be created")
        }
    }

    fun log(level: LogLevel, message: String?, e: Throwable? = null) {
        services.logger().addPublicLogNote(level, message, e)
    }

    /** Attached to what is sent from now on; null removes the stored user info. */
    fun setUserInfo(userInfo: PilgrimUserInfo?) {
        services.sdkPreferences().userInfo = userInfo
        PilgrimSdkOptions.setInstance(PilgrimSdkOptions.get().toBuilder().userInfo(userInfo).build())
    }

    /** Where the visit server is, e.g. https://host/pilgrim/; kept in the SDK settings. */
    fun setApiBaseUrl(context: Context, apiBaseUrl: String) {
        val settings = services.settings()
        settings.apiBaseUrl = apiBaseUrl
        settings.save(context)
    }

    companion object {
        private const val TAG = "PilgrimSdk"

        @Volatile
        private var instance: PilgrimSdk? = null

        /** Sets the SDK up once per process (preferences, services, engine, WorkManager). */
        @JvmStatic
        internal fun init(context: Context): PilgrimSdk = instance ?: synchronized(this) {
            instance ?: PilgrimSdk(context.applicationContext).also { instance = it }
        }

        /** Takes the host app's options; the ad id is read when the options allow it. */
        @JvmStatic
        fun with(context: Context, options: PilgrimSdkOptions): PilgrimSdk {
            PilgrimSdkOptions.setInstance(options)
            val sdk = init(context)
            if (options.allowAdIdTracking) {
                AdInfo.initialize(context.applicationContext, sdk.services.sdkPreferences())
            }
            return sdk
        }

        /** Throws until [with] (or a worker of the SDK) set the SDK up. */
        @JvmStatic
        fun get(): PilgrimSdk = instance ?: throw IllegalStateException("PilgrimSdk.with() was not called")

        @JvmStatic
        fun isInitialized(): Boolean = instance != null

        /** Turns visit monitoring on and restarts the engine. */
        @JvmStatic
        fun start(context: Context) {
            val sdk = init(context)
            sdk.services.sdkPreferences().isEnabled = true
            sdk.engine.start(context, true)
        }

        /** Turns visit monitoring off; nothing happens when the SDK was never set up. */
        @JvmStatic
        fun stop(context: Context) {
            val sdk = instance ?: return
            sdk.services.sdkPreferences().isEnabled = false
            sdk.engine.stop(context)
        }
    }
}
