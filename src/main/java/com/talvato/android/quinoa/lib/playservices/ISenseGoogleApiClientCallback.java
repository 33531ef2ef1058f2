package com.talvato.android.quinoa.lib.playservices;

import com.google.android.gms.common.api.GoogleApiClient;
import com.talvato.android.quinoa.lib.QuinoaContext;

/**
 * Acts on a message once the GoogleApiClient is connected.
 */
public interface ISenseGoogleApiClientCallback<TMessage> {

    void connected(QuinoaContext context, GoogleApiClient client, TMessage message);
}
