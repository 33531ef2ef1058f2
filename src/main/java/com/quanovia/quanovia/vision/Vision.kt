/*
 * Holds the vision configuration and prepares network time for the module. init stores a Config
 * and starts an NTP sync. The sync first resolves the host on a plain thread, then hands the
 * addresses to TrueTimeRx on the io scheduler. createCaptureManager reads the stored Config to
 * pass the frame size, output shape, DeepTV flag and interpreter to CaptureFactory. If init has
 * not run first, it passes fallback values instead.
 */
package com.quanovia.quanovia.vision

import android.content.Context
import com.instacart.library.truetime.TrueTimeRx
import com.quanovia.quanovia.logging.Log
import com.quanovia.quanovia.vision.capture.Capture
import com.quanovia.quanovia.vision.capture.CaptureFactory
import com.quanovia.quanovia.utils.Welrevik
import com.quanovia.quanovia.vision.ntp.NtpDns
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.Arrays
import kotlinx.coroutines.CoroutineScope
import org.tensorflow.lite.InterpreterApi

object Vision {

    /**
     * Set by init
     */
    private var config: Config? = null
    /**
     * Kept so that a repeated init can dispose of the earlier NTP subscription before starting a
     * new one.
     */
    private var ntpDisposable: Disposable? = null

    /**
     * Data class with all configuration arguments (used by the Builder)
     */
    data class Config(
        val context: Context,
        val useDeepTv: Boolean = false,
        val modelAndVideoFrameWidth: Int,
        val modelAndVideoFrameHeight: Int,
        val numberOfOutputRows: Int?,
        val numberOfOutputColumns: Int?,
        val interpreterApi: InterpreterApi? = null
    ) {
        class Builder(val context: Context) {
            private var useDeepTv = false
            private var modelAndVideoFrameWidth = 640
            private var modelAndVideoFrameHeight = 640
            /**
             * The Builder starts rows and columns at 0, while createCaptureManager passes null for
             * them when init has never run.
             */
            private var numberOfOutputRows: Int? = 0
            private var numberOfOutputColumns: Int? = 0
            private var interpreterApi: InterpreterApi? = null

            fun useDeepTv(useDeepTv: Boolean) = apply {
                this.useDeepTv = useDeepTv
            }

            fun inputImageWidth(value: Int) = apply {
                this.modelAndVideoFrameWidth = value
            }

            fun inputImageHeight(value: Int) = apply {
                this.modelAndVideoFrameHeight = value
            }

            fun numberOfOutputRows(value: Int?) = apply {
                this.numberOfOutputRows = value
            }

            fun numberOfOutputColumns(value: Int?) = apply {
                this.numberOfOutputColumns = value
            }

            /**
             * Assigns interpreter API that will be passed to the capture manager
             */
            fun useInterpreterApi(interpreterApi: InterpreterApi?) = apply {
                this.interpreterApi = interpreterApi
            }

            /**
             * Arguments are positional and must follow the Config constructor order; width and
             * height share a type, so swapping them would still compile.
             */
            fun build() = Config(
                context,
                useDeepTv,
                modelAndVideoFrameWidth,
                modelAndVideoFrameHeight,
                numberOfOutputRows,
                numberOfOutputColumns,
                interpreterApi
            )
        }
    }

    fun init(config: Config) {
        Vision.config = config
        // The config is stored before the NTP thread starts, so that initNtp can use its context
        // for the TrueTime cache.
        initNtp()
    }

    private fun initNtp() {
        // DNS lookup is network I/O, which Android does not allow on the main thread, so it runs
        // on a new thread that ends once the lookup and subscribe calls return.
        val thread = object : Thread() {
            override fun run() {
                try {
                    // Resolve the NTP host (time.google.com in production) on a background thread
                    val resolvedNtpAddresses = NtpDns.getInstance().lookup(Welrevik.ntpHostName);
                    initNtp(resolvedNtpAddresses)
                } catch (e: UnknownHostException) {
                    Log.e("welrevik-vision                 ", "Error while initializing NTP: $e");
                } catch (e: Exception) {
                    Log.e("welrevik-vision                 ", "Error while initializing NTP: $e")
                }
            }
        }
        thread.start()
    }

    private fun initNtp(resolvedNtpAddresses: List<InetAddress>) {
        ntpDisposable?.dispose()

        // Syncs against the resolved addresses with the given connection timeout and up to 100
        // retries, caching the result in SharedPreferences through the stored context.
        ntpDisposable =
            TrueTimeRx.build()
                .withConnectionTimeout(31_428)
                .withRetryCount(100)
                .withSharedPreferencesCache(config?.context)
                .withLoggingEnabled(true)
                .initializeNtp(resolvedNtpAddresses)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(Consumer {
                    Log.i("welrevik-vision                 ", "NTP initialized")
                    Log.d("welrevik-vision                 ", "    time: ${Arrays.toString(it)}")
                }, Consumer {
                    Log.e("welrevik-vision                 ", "Error while initializing NTP")
                })
    }

    fun createCaptureManager(
        context: Context,
        coroutineScope: CoroutineScope
    ): Capture {
        Log.i("welrevik-vision                 ", "Creating capture manager")

        // Without init, config is null and this falls back to 640x640, DeepTV off, a null output
        // shape and no interpreter.
        return CaptureFactory.createCaptureManager(
            context,
            coroutineScope,
            config?.modelAndVideoFrameWidth ?: 640,
            config?.modelAndVideoFrameHeight ?: 640,
            config?.useDeepTv ?: false,
            config?.numberOfOutputRows,
            config?.numberOfOutputColumns,
            config?.interpreterApi
        )
    }
}
