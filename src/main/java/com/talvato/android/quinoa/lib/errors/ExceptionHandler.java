/*
 * Handles uncaught exceptions by tracing the crash as fatal and then ending the process.
 */
package com.talvato.android.quinoa.lib.errors;

import com.talvato.android.quinoa.lib.Tracer;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    public static final String TAG = "ExceptionHandler";
    private final Tracer mTracer;

    public ExceptionHandler(Tracer tracer) {
        mTracer = tracer;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            // Wrapping in an Exception keeps the original throwable as its cause.
            Exception exception = new Exception(throwable);
            mTracer.traceFatal(exception);

            // Both shutdown steps are protected methods, so a subclass can override them.
            killProcess();
            exit();
        } catch (Exception e) {
            // If tracing or shutdown throws, that exception is traced as well and the handler
            // returns without ending the process.
            mTracer.traceFatal(e);
        }
    }

    protected void killProcess() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    protected void exit() {
        System.exit(1);
    }
}
