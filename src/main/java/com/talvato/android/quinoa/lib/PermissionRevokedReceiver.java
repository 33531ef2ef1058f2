package com.talvato.android.quinoa.lib;

import android.content.Context;
import android.content.Intent;

import com.talvato.android.quinoa.lib.visit.VisitDetectorBuilder;

/**
 * Sent by CollectorService when a forced restart finds a required permission revoked. Collection
 * stops; the keep-alive alarm stays, so the SDK starts again once the permission is back.
 */
public class PermissionRevokedReceiver extends BaseReceiver {

    public PermissionRevokedReceiver() {
        super("PermissionRevokedReceiver");
    }

    @Override
    public void receive(Context context, Intent intent) {
        QuinoaContext quinoaContext = new QuinoaContext(context);
        ServiceController serviceController = new ServiceController(quinoaContext,
                new UserDataManager(quinoaContext), new DeviceServices(quinoaContext),
                new PermissionChecker(new PermissionUtils(), false));
        serviceController.disableContinuousEventsService();
        VisitDetectorBuilder.build(quinoaContext).stop();
        mTracer.traceProductionDebugLog("Data collection stopped: a required permission was revoked");
    }
}
