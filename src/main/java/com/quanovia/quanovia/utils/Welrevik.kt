package com.quanovia.quanovia.utils

import android.graphics.ColorFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.Base64
import com.preference.PowerPreference
import com.quanovia.quanovia.App
import com.quanovia.quanovia.R
import java.io.File
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * App-wide constants and the back-end hosts (API, audio CDN, NTP). The hosts of each environment (production, beta,
 * test) are resources; the environment is the one a deep link stored ("deeplink_environment" in
 * the "Welrevik_Environment" preferences), else the resource default_environment: production, but
 * the test environment on the test network (mcc001), as under Robolectric here.
 */
object Welrevik {
    private const val ENVIRONMENT_PREFERENCES = "Welrevik_Environment"
    private const val ENVIRONMENT_KEY = "deeplink_environment"

    /** Files of ffmpeg builds that earlier versions unpacked; they are deleted before a conversion. */
    @JvmField
    val DETECTION_FFMPEG_OLD_FILENAMES = listOf("ffmpeg")

    @JvmField
    val LOG_DIRECTORY: File = File(App.getInstance().filesDir, "logs").apply { mkdirs() }

    /** java.util.logging FileHandler pattern: welrevik_log0.log, welrevik_log1.log, ... */
    @JvmField
    val LOG_FILENAME: String = File(LOG_DIRECTORY, "welrevik_log%g.log").path

    private fun environment(): String {
        val stored = PowerPreference.getFileByName(ENVIRONMENT_PREFERENCES)
            .getString(ENVIRONMENT_KEY, App.getInstance().getString(R.string.default_environment))
        return when (stored) {
            Environment.TEST, Environment.BETA -> stored
            else -> Environment.PRODUCTION
        }
    }

    /** Base URL of the API, e.g. https://host[:port], with no path. */
    @JvmStatic
    fun getApiHostName(): String = App.getInstance().getString(
        when (environment()) {
            Environment.TEST -> R.string.api_host_test
            Environment.BETA -> R.string.api_host_beta
            else -> R.string.api_host_production
        }
    )

    /** Host (and port) of the audio CDN, reached over HTTPS. */
    @JvmStatic
    val cdnHostName: String
        get() = App.getInstance().getString(
            when (environment()) {
                Environment.TEST -> R.string.cdn_host_test
                Environment.BETA -> R.string.cdn_host_beta
                else -> R.string.cdn_host_production
            }
        )

    /** The NTP server that capture timestamps are taken from. */
    @JvmStatic
    val ntpHostName: String
        get() = App.getInstance().getString(
            when (environment()) {
                Environment.TEST -> R.string.ntp_host_test
                else -> R.string.ntp_host_production
            }
        )

    /** DNS servers asked for the NTP host after the system's own. */
    @JvmStatic
    fun getNtpDnsResolvers(): List<String> = App.getInstance().getString(
        when (environment()) {
            Environment.TEST -> R.string.ntp_dns_resolvers_test
            else -> R.string.ntp_dns_resolvers_production
        }
    ).split(',').map { it.trim() }.filter { it.isNotEmpty() }

    /** Paints every visible pixel in the given colour. */
    @JvmStatic
    fun colorFilterFromColor(color: Int): ColorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)

    /** HMAC-SHA256 of the text under the key, Base64 without line breaks. */
    @JvmStatic
    fun CalculateHmac(data: String, key: String): String {
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(key.toByteArray(), "HmacSHA256"))
        return Base64.encodeToString(mac.doFinal(data.toByteArray()), Base64.NO_WRAP)
    }
}
