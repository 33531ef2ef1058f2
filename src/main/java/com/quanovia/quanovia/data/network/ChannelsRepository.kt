package com.quanovia.quanovia.data.network

import android.location.Location
import com.quanovia.quanovia.ServerAccess
import com.quanovia.quanovia.data.model.api.CallError
import com.quanovia.quanovia.data.model.api.Callback
import com.quanovia.quanovia.data.network.model.ChannelsResponse
import com.quanovia.quanovia.logging.Log
import kotlinx.coroutines.delay
import retrofit2.Response
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * Simple wrapper so that we preserve the state of the [ChannelsResponse] fetched from the server.
 */
object ChannelsRepository {
    // Threading safe reference for us to cache this response as we fetch it
    private val cachedChannels: AtomicReference<ArrayList<ChannelsResponse>?> = AtomicReference(null)

    // Used as simple thread safe synchronization method for avoiding making more and more calls to the same
    // endpoint while we wait for data.
    private var isWaitingForRequestReply: AtomicBoolean = AtomicBoolean(false)

    /**
     * Suspends while another request is in flight, then answers from the cache when possible.
     */
    suspend fun getChannels(userLocation: Location?, callback: Callback<ArrayList<ChannelsResponse>>) {
        makeQuery(callback, userLocation)
    }

    fun getCachedChannels(): ArrayList<ChannelsResponse>? {
        return cachedChannels.get()
    }

    /**
     * The next getChannels call fetches from the server again.
     */
    fun clear() {
        cachedChannels.set(null)
        Log.i("welrevik-channels               ", "Clearing cached channels list")
    }

    private suspend fun makeQuery(callback: Callback<ArrayList<ChannelsResponse>>, userLocation: Location?) {
        // Wait for any queries that are already out to finish.
        while(isWaitingForRequestReply.get()) {
            delay(100)
        }
        isWaitingForRequestReply.set(true)

        // Check if we have cached channels.  If so, return those.
        val cachedChannels = this.cachedChannels.get()
        if (cachedChannels != null) {
            // The flag is cleared before calling back so a callback that queries again does not
            // wait on itself.
            isWaitingForRequestReply.set(false)
            callback.success(cachedChannels, null)
            return
        }

        // If we made it this far we need to make a query for the channels.
        ServerAccess.getInstance().api.getChannels(
            userLocation?.latitude,
            userLocation?.longitude,
            userLocation?.accuracy?.toDouble(),
            userLocation?.altitude,
            userLocation?.verticalAccuracyMeters,
            true
        ).enqueue(object :
            Callback<ArrayList<ChannelsResponse>>() {
            override fun success(
                serverResponse: ArrayList<ChannelsResponse>?,
                response: Response<ArrayList<ChannelsResponse>>?
            ) {
                // A null response is cached as null, so the next call queries the server again.
                ChannelsRepository.cachedChannels.set(serverResponse)
                Log.d("welrevik-channels               ", "Fetched updated channels and cached them")
                // Both paths clear the flag; if neither callback ran, every later caller would
                // wait forever.
                isWaitingForRequestReply.set(false)
                callback.success(serverResponse, response)
            }

            override fun failure(error: CallError) {
                Log.d("welrevik-channels               ", "Failed to fetch channels")
                isWaitingForRequestReply.set(false)
                callback.failure(error)
            }
        })
    }
}
