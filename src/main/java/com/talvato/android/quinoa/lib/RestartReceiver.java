/*
 * Handles a broadcast by forcing the SDK on or off, or by restarting it for any other action,
 * using the stored started flag to skip work already done. The protected methods wrap the static
 * SDK calls so tests can override them.
 */
package com.talvato.android.quinoa.lib;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.VisibleForTesting;

import com.talvato.android.quinoa.lib.errors.TopLevelExceptionHandlerHelper;

/**
 * Receiver that force starts, force stops or restarts the SDK depending on the received action.
 */
public class RestartReceiver extends BaseReceiver {

    public static final String ACTION_FORCE_START = "com.talvato.android.quinoa.lib.intent.action.FORCE_START";
    public static final String ACTION_FORCE_STOP = "com.talvato.android.quinoa.lib.intent.action.FORCE_STOP";

    public RestartReceiver() {
        super("RestartReceiver");
    }

    @Override
    public void receive(final Context context, final Intent intent) {
        if (intent == null) {
            return;
        }

        mTracer.trace("On Receive - package=" + context.getPackageName() + ",action=" + intent.getAction());

        // Starts only when the stored flag says stopped; startSdk passes false, so no device-info
        // task is scheduled.
        if (ACTION_FORCE_START.equals(intent.getAction())) {
            if (!getSdkManager(context).isSdkStarted()) {
                mTracer.trace("Starting SDK via server");
                startSdk(context);
            }
        } else if (ACTION_FORCE_STOP.equals(intent.getAction())) {
            // Stops only when the stored flag says started, which is also the default if the flag
            // was never written.
            if (getSdkManager(context).isSdkStarted()) {
                mTracer.trace("Stopping SDK via server");
                stopSdk(context);
            }
        } else {
            // Hook in Top Level Exception Handler first, in case there is an exception
            // while restarting the SDK.
            createTopLevelExceptionHandler();
            // Any other action, including a null one, lands here; Sense360.restart itself starts
            // only if the SDK is flagged started.
            restartSdk(context);
        }
    }

    @VisibleForTesting
    protected void startSdk(Context context) {
        Sense360.start(context, false);
    }

    @VisibleForTesting
    protected void stopSdk(Context context) {
        Sense360.stop(context);
    }

    @VisibleForTesting
    protected void restartSdk(Context context) {
        Sense360.restart(context);
    }

    @VisibleForTesting
    protected void createTopLevelExceptionHandler() {
        TopLevelExceptionHandlerHelper.createTopLevelExceptionHandler();
    }

    /**
     * Each call builds a fresh SdkManager over a new QuinoaContext, so the flag is read from
     * storage every time.
     */
    @VisibleForTesting
    protected SdkManager getSdkManager(Context context) {
        QuinoaContext quinoaContext = new QuinoaContext(context);
        return new SdkManager(quinoaContext);
    }
}
