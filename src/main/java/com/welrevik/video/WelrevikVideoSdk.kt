/*
 * Sets up the video SDK and hands out capture managers built from its stored settings. init stores
 * the Config, loads OpenCV and starts NTP sync on a background thread. Both createCaptureManager
 * overloads read that Config, so init must run first. NTP setup runs in two steps: a worker thread
 * resolves the host's addresses, then TrueTimeRx syncs against them. Any failure along the way is
 * only logged, and CameraManager then stamps frames with the local clock instead.
 */
package com.welrevik.video

import android.content.Context
import android.util.Log
import com.instacart.library.truetime.TrueTimeRx
import com.quanovia.quanovia.utils.Welrevik
import com.quanovia.quanovia.vision.ntp.NtpDns
import com.welrevik.video.camera.CameraView
import com.welrevik.video.capture.Capture
import com.welrevik.video.capture.CaptureFactory
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.Arrays
import org.opencv.android.OpenCVLoader

object WelrevikVideoSdk {
    private var TAG = "WelrevikVideoSdk"
    /**
     * lateinit: reading it before init throws UninitializedPropertyAccessException, which is what
     * the createCaptureManager overloads would do if called first.
     */
    private lateinit var config: Config
    /**
     * Holds the current NTP subscription so a later init can cancel it before starting a new one.
     */
    private var ntpDisposable: Disposable? = null

    fun init(config: Config) {
        this.config = config
        OpenCVLoader.initDebug()
        // Returns at once; sync finishes later, so early frames may still carry local-clock time.
        initNtp()
    }

    private fun initNtp() {
        // DNS lookup must not run on the calling (possibly main) thread
        Thread {
            try {
                // The NTP host of the app's environment (time.google.com in production)
                val resolvedNtpAddresses = NtpDns.getInstance().lookup(Welrevik.ntpHostName)
                // Still on the worker thread; the overload only builds and subscribes, with the
                // network work moved to the io scheduler.
                initNtp(resolvedNtpAddresses)
            } catch (e: UnknownHostException) {
                // Caught before the general Exception so an unresolvable host gets its own
                // message.
                Log.e(TAG, "error while initialize ntp -> UnknownHostException")
            } catch (e: Exception) {
                Log.e(TAG, "error while initialize ntp -> Unknown Exception")
            }
        }.start()
    }

    private fun initNtp(resolvedNtpAddresses: List<InetAddress>) {
        // Without this, calling init twice would leave two sync subscriptions running.
        ntpDisposable?.dispose()
        val builder = TrueTimeRx.build()
                .withConnectionTimeout(31428)
                .withRetryCount(100)
        // The shared-preferences cache uses the application context stored in Config.
        this.ntpDisposable = builder.withSharedPreferencesCache(config.context)
                .withLoggingEnabled(true)
                .initializeNtp(resolvedNtpAddresses)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({ t: LongArray? ->
                    Log.i(TAG, "NTP: initialize Success")
                    // The success callback receives the sync result as a LongArray, which is only
                    // logged.
                    Log.i(TAG, "NTP: time -> " + Arrays.toString(t))
                }) { e: Throwable? ->
                    Log.e(TAG, "error while initialize ntp")
                }
    }

    fun createCaptureManager(): Capture {
        // Without a view argument, the factory receives only the context and the useDeepTv flag.
        return CaptureFactory.createCaptureManager(config.context, config.useDeepTv)
    }

    fun createCaptureManager(cameraView: CameraView): Capture {
        return CaptureFactory.createCaptureManager(config.context, cameraView, config.useDeepTv)
    }

    class Config(val context: Context, val useDeepTv: Boolean) {
        class Builder(val context: Context) {
            private var useDeepTv = false
            fun useDeepTv(useDeepTv: Boolean): Builder {
                this.useDeepTv = useDeepTv
                return this
            }

            fun build(): Config {
                // Keeps the application context rather than the caller's, so the SDK object never
                // holds on to an Activity.
                return Config(context.applicationContext, useDeepTv)
            }
        }
    }
}
