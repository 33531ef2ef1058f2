/*
 * Lazily created singleton that builds a Retrofit client for the API host with Gson conversion and
 * exposes MockApi for fetching channels and posting a sync body.
 */
package com.quanovia.quanovia.data.network;

import com.quanovia.quanovia.data.network.model.ChannelsResponse;
import com.quanovia.quanovia.utils.Welrevik;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public class MockRepository {

    private final Retrofit restAdapter = new Retrofit.Builder().baseUrl(Welrevik.getApiHostName())
            .addConverterFactory(GsonConverterFactory.create()).build();
    private static MockRepository sInstance;

    public static MockRepository getInstance() {
        if (sInstance == null) {
            sInstance = new MockRepository();
        }
        return sInstance;
    }

    public MockApi getApi() {
        // Creates a new proxy on each call, while the Retrofit instance is shared.
        return restAdapter.create(MockApi.class);
    }

    public interface MockApi {
        /**
         * The leading slash makes these paths resolve from the host root, ignoring any path in the
         * base URL.
         */
        @GET("/v2/5bea985f2f00001d12da3afc")
        Call<ArrayList<ChannelsResponse>> getChannels();

        @POST("/v2/5bf185f93000002d0556f2a8")
        Call<SyncRepository.SyncResponse> sync(@Body SyncRepository.SyncChannelBody body);
    }
}
