package com.quanovia.quanovia.data.model.api;

import com.quanovia.quanovia.utils.FirebaseCfg;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Retrofit callback in the app's form: every HTTP answer, whatever its code, reaches success with
 * the parsed body (null when there is none) and the response, so callers check the code
 * themselves. Only a call that got no answer reaches failure: an I/O problem as a NetworkError,
 * anything else as an UnexpectedError.
 */
public abstract class Callback<T> implements retrofit2.Callback<T> {

    public abstract void success(T result, Response<T> response);

    public abstract void failure(CallError callError);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        success(response.body(), response);
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        if (t instanceof IOException) {
            failure(new NetworkError(FirebaseCfg.getString("asset_no_network_text"), t));
        } else {
            failure(new UnexpectedError(FirebaseCfg.getString("asset_server_fail_text"), t));
        }
    }
}
