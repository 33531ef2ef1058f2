package com.talvato.android.quinoa.lib.playservices.location;

import android.content.Intent;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.talvato.android.quinoa.lib.QuinoaContext;

/**
 * Starts and stops fused location updates, delivered either to a service intent or to a listener.
 */
public interface ILocationClientHandler {

    void startMonitoringLocation(LocationRequest request, Intent listener);

    void startMonitoringLocation(LocationRequest request, LocationListener listener);

    void stopMonitoringLocation(Intent listener);

    void stopMonitoringLocation(LocationListener listener);

    void stopMonitoringLocationIfNotStarted(Intent listener);

    QuinoaContext getContext();
}
