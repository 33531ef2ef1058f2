package com.talvato.android.quinoa.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver base of the SDK: whatever receive throws is traced, so a fault of the SDK never
 * crashes the host app from a broadcast.
 */
public abstract class BaseReceiver extends BroadcastReceiver {

    protected final Tracer mTracer;

    public BaseReceiver(String tag) {
        mTracer = new Tracer(tag);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            receive(context, intent);
        } catch (Exception e) {
            mTracer.traceError(e);
        } catch (IncompatibleClassChangeError error) {
            mTracer.traceError(new Exception(error));
        }
    }

    public abstract void receive(Context context, Intent intent);
}
