package com.talvato.android.quinoa.lib.playservices;

import com.google.android.gms.common.api.Api;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.playservices.activity.ActivityClientHandlerV2;
import com.talvato.android.quinoa.lib.playservices.activity.IActivityClientHandler;
import com.talvato.android.quinoa.lib.playservices.location.ILocationClientHandler;
import com.talvato.android.quinoa.lib.playservices.location.LocationClientHandlerV2;

/**
 * Hands out the Play services clients of the SDK: the shared activity and location handlers, and
 * new message-driven API clients.
 */
public class SenseGoogleApiFactory {

    public IActivityClientHandler getActivityClientHandler(QuinoaContext quinoaContext) {
        return ActivityClientHandlerV2.getInstance(quinoaContext);
    }

    public ILocationClientHandler getLocationClientHandler(QuinoaContext quinoaContext) {
        return LocationClientHandlerV2.getInstance(quinoaContext);
    }

    public <TMessage> ISenseGoogleApiClient<TMessage> getSenseGoogleApiClient(QuinoaContext quinoaContext,
                                                                            String tag, Api... apis) {
        return SenseGoogleApiClient.create(quinoaContext, tag, apis);
    }
}
