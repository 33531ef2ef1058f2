package com.talvato.android.quinoa.lib.errors;

import com.talvato.android.quinoa.lib.Tracer;

import java.io.IOException;

/**
 * Sorts the failures of the SDK's HTTP calls. A network that cannot be reached or times out is
 * normal on a phone and only traced as a warning; anything else is traced as an error.
 */
public class HttpExceptionHandler {

    public void handle(Tracer tracer, Exception exception) {
        if (exception instanceof IOException) {
            tracer.traceWarning("HTTP request failed", exception);
        } else {
            tracer.traceError(exception);
        }
    }
}
