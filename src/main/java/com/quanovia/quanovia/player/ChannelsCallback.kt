/*
 * Passes a channel list fetched over the network to the view model. An empty list stands in for a
 * null result or a failed call.
 */
package com.quanovia.quanovia.player

import com.quanovia.quanovia.data.model.api.CallError
import com.quanovia.quanovia.data.model.api.Callback
import com.quanovia.quanovia.data.network.model.ChannelsResponse

import java.util.ArrayList

import retrofit2.Response

private class ChannelsCallback(
    private val viewModel: PlayerActivityViewModel,
) : Callback<ArrayList<ChannelsResponse>>() {

    override fun success(
        result: ArrayList<ChannelsResponse>?,
        response: Response<ArrayList<ChannelsResponse>>?,
    ) {
        // A successful call with no body still sets an empty list.
        viewModel.setSupportedChannels(result ?: arrayListOf())
    }

    override fun failure(callError: CallError) {
        viewModel.setSupportedChannels(arrayListOf())
    }
}
