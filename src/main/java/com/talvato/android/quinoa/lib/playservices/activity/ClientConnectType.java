package com.talvato.android.quinoa.lib.playservices.activity;

/**
 * What a message to a Play services client asks for. statusId is the number written in request
 * details.
 */
public enum ClientConnectType {
    START(1),
    STOP(2),
    STOP_IF_NOT_STARTED(3);

    public final int statusId;

    ClientConnectType(int statusId) {
        this.statusId = statusId;
    }
}
