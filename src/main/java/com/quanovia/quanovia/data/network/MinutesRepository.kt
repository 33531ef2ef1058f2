/*
 * Builds a minutes request from a channel id, a session id and a heartbeat timestamp, and posts it
 * to the server asynchronously. The outcome goes to the caller's onSuccess or onFailure lambdas,
 * which default to doing nothing. Location is attached only when both coordinates are given.
 */
package com.quanovia.quanovia.data.network

import com.quanovia.quanovia.ServerAccess
import com.quanovia.quanovia.data.model.api.CallError
import com.quanovia.quanovia.data.model.api.Callback
import com.quanovia.quanovia.data.model.api.requests.MinutesRequestBody
import com.quanovia.quanovia.data.model.api.requests.MinutesRequestBodyLocationData
import com.quanovia.quanovia.logging.Log
import retrofit2.Response

object MinutesRepository {
    // Used to send heartbeats to the server.
    // If latitude/longitude are not provided, they will not be sent to the server
    fun sendHeartbeat(
        channelId: Long,
        sessionId: Long,
        heartbeatSecTs: Long,
        latitude: Double? = null,
        longitude: Double? = null,
        onSuccess:() -> Unit = {},
        onFailure:() -> Unit = {},
    ) {
        var locationData: MinutesRequestBodyLocationData? = null
        // A lone coordinate is dropped: with only latitude or only longitude, locationData stays
        // null and the request carries no location.
        if (latitude != null && longitude != null) {
            locationData = MinutesRequestBodyLocationData(latitude, longitude)
        }

        val minutesRequestBody = MinutesRequestBody(
            channelId,
            sessionId,
            heartbeatSecTs,
            locationData
        )
        ServerAccess.getInstance().api.postMinutes(minutesRequestBody).enqueue(object :
            Callback<Unit>() {
            override fun failure(error: CallError) {
                Log.i("welrevik-session-minutes        ", "Failed to create heartbeat $heartbeatSecTs: ${error.reason} | ${error.message}")
                onFailure()
            }
            override fun success(content: Unit?, response: Response<Unit>?) {
                Log.d("welrevik-session-minutes        ", "    Got heartbeat $heartbeatSecTs creation response from server: ${response?.code().toString()}")
                // Only a 201 status counts as success. Any other code, or a null response reaching
                // success, calls onFailure, just as a call error does above.
                if(response?.code() == 201) {
                    onSuccess()
                } else {
                    onFailure()
                }
            }
        })
    }
}
