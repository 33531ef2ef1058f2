package com.talvato.android.quinoa.lib.testing.constraints;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talvato.android.quinoa.lib.QuinoaContext;

public class ConnectedToInternet implements TestingConstraint {

    private final QuinoaContext mQuinoaContext;

    public ConnectedToInternet(QuinoaContext quinoaContext) {
        mQuinoaContext = quinoaContext;
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean isSatisfied() {
        ConnectivityManager connectivityManager = mQuinoaContext.getConnectivityManager();
        NetworkInfo networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        return networkInfo != null && networkInfo.isConnected();
    }

    @Override
    public String getErrorMessage() {
        return "No internet connection";
    }
}
