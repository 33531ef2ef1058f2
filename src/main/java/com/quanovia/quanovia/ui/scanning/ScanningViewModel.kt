/*
 * Requests channels for the device's location on a background coroutine and handles the answer in
 * one shared callback. A non-empty answer becomes a name-keyed map, which goes to the
 * server-access singleton and is counted in an analytics event. An empty answer is reported as a
 * non-fatal exception, with the Wi-Fi IP and location logged. A failure only logs.
 */
package com.quanovia.quanovia.ui.scanning

import android.content.Context
import android.location.Location
import android.net.wifi.WifiManager
import android.os.Bundle
import android.text.format.Formatter
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.quanovia.quanovia.App
import com.quanovia.quanovia.ServerAccess
import com.quanovia.quanovia.data.DataManager
import com.quanovia.quanovia.data.model.api.CallError
import com.quanovia.quanovia.data.model.api.Callback
import com.quanovia.quanovia.data.model.api.responses.ChannelInfo
import com.quanovia.quanovia.data.network.model.ChannelsResponse
import com.quanovia.quanovia.logging.WelrevikNonFatalException
import com.quanovia.quanovia.managers.PilgrimManager
import com.quanovia.quanovia.utils.AppUtils
import com.quanovia.quanovia.utils.EventUtils
import com.quanovia.quanovia.utils.location.LocationProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.Response
import timber.log.Timber

class ScanningViewModel : ViewModel() {
    /**
     * Written only by the callback: true after any success, empty or not, and false after a
     * failure.
     */
    private var isScanEnabledInThisArea = false

    /**
     * One callback object serves every loadChannels call, so overlapping requests all write the
     * same flag.
     */
    private val channelCallback: Callback<ArrayList<ChannelsResponse>> =
        object : Callback<ArrayList<ChannelsResponse>>() {
            override fun success(
                channelsResponses: ArrayList<ChannelsResponse>?,
                response: Response<ArrayList<ChannelsResponse>>?
            ) {
                // A null list and an empty list both take the else branch.
                if (channelsResponses != null && !channelsResponses.isEmpty()) {
                    isScanEnabledInThisArea = true

                    // Entries that share a name overwrite each other, so three responses with two
                    // distinct names give two map entries.
                    val channels = HashMap<String, ChannelInfo>(channelsResponses.size)
                    for (channel in channelsResponses) {
                        val channelInfo = ChannelInfo().apply {
                            name = channel.name
                        }
                        channels.put(channel.name, channelInfo)
                    }
                    ServerAccess.getInstance().setChannelList(channels)

                    // notify firebase
                    val params = Bundle()
                    // Counts distinct names, so it can be below the response size logged just
                    // after.
                    params.putInt("amount", channels.size)
                    EventUtils.logEvent(
                        "channel_list_loaded",
                        params,
                        true,
                        false
                    )
                    Timber.i("channel request -> success: %s", channelsResponses.size)
                } else {
                    isScanEnabledInThisArea = true
                    FirebaseCrashlytics.getInstance()
                        .recordException(WelrevikNonFatalException("isScanEnabledInThisArea=false"))
                    Timber.i("channel request -> success: %s", 0)
                    // The Wi-Fi IP and the last known location are only logged here, alongside the
                    // exception report.
                    val wifiManager =
                        App.getInstance().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                    val ip =
                        Formatter.formatIpAddress(wifiManager.connectionInfo.ipAddress)
                    Timber.i(
                        "channel request -> IP = " + ip + " location = " + LocationProvider.location
                    )
                }
            }

            override fun failure(error: CallError) {
                // A failed call clears the flag even if an earlier call set it.
                isScanEnabledInThisArea = false
                Timber.e("channel request error: %s", error.message)
            }
        }

    fun loadChannels() {
        // The lookup and request run on the IO dispatcher and are cancelled with the view model's
        // scope.
        viewModelScope.launch(Dispatchers.IO) {
            var location: Location? = null
            // Without a valid fix, the request is sent with a null location.
            if (LocationProvider.isValid) {
                location = LocationProvider.location
                Timber.d("location: %s", location)
            }
            // The venue is read only for the log line below.
            val venue = PilgrimManager.instance.currentVenue

            // The channel request takes the location only; the venue and the Wi-Fi name it is at
            // go to the log.
            if (location != null && venue != null) {
                Timber.d("pilgrim venue: %s, wifi: %s", venue, AppUtils.getConnectedWifiName())
            }
            //load channels
            DataManager.channelsRepository.getChannels(location, channelCallback)
        }
    }

}
