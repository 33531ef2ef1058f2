package com.talvato.android.quinoa.lib.errors;

import com.talvato.android.quinoa.lib.Tracer;

/**
 * Hooks the SDK into the process's uncaught exception handling once.
 */
public class TopLevelExceptionHandlerHelper {

    /**
     * A crash whose stack passes through SDK code is recorded by {@link ExceptionHandler}, which
     * then ends the process. Any other crash goes on to the handler that was there before.
     */
    public static synchronized void createTopLevelExceptionHandler() {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current instanceof SdkExceptionHandler) {
            return;
        }
        Thread.setDefaultUncaughtExceptionHandler(new SdkExceptionHandler(current));
    }

    static class SdkExceptionHandler implements Thread.UncaughtExceptionHandler {

        private final Thread.UncaughtExceptionHandler mPreviousHandler;
        private final ExceptionHandler mSdkHandler = new ExceptionHandler(new Tracer(ExceptionHandler.TAG));

        SdkExceptionHandler(Thread.UncaughtExceptionHandler previousHandler) {
            mPreviousHandler = previousHandler;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            if (mPreviousHandler == null || isFromSdk(throwable)) {
                mSdkHandler.uncaughtException(thread, throwable);
            } else {
                mPreviousHandler.uncaughtException(thread, throwable);
            }
        }

        private boolean isFromSdk(Throwable throwable) {
            for (Throwable cause = throwable; cause != null; cause = cause.getCause()) {
                for (StackTraceElement element : cause.getStackTrace()) {
                    if (element.getClassName().startsWith("com.talvato")) {
                        return true;
                    }
                }
                if (cause.getCause() == cause) {
                    break;
                }
            }
            return false;
        }
    }
}
