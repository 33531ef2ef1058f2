package com.talvato.android.quinoa.lib.playservices;

/**
 * Hands messages, one at a time, to its callbacks together with a connected GoogleApiClient.
 */
public interface ISenseGoogleApiClient<TMessage> {

    void send(TMessage message);

    void addCallback(ISenseGoogleApiClientCallback<TMessage> callback);
}
