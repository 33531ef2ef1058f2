/*
 * Routes error and fatal exceptions from a named source into the error pipeline, and writes
 * production messages to the Android log using that source as the tag. reportError is the shared
 * path: it needs the process-wide context held by ContinuousEventsService, checks the configured
 * error level, records the exception through ErrorManager, then appends the resulting ErrorEvent
 * to the visit event data through a newly built VisitDetector. Every call builds its own
 * QuinoaContext, settings and managers, so nothing is kept between reports except the source name.
 */
package com.talvato.android.quinoa.lib;

import android.content.Context;
import android.util.Log;

import com.talvato.android.quinoa.lib.configuration.ConfigFileReader;
import com.talvato.android.quinoa.lib.errors.ErrorEvent;
import com.talvato.android.quinoa.lib.errors.ErrorEventItem;
import com.talvato.android.quinoa.lib.errors.ErrorManager;
import com.talvato.android.quinoa.lib.errors.ErrorSettings;
import com.talvato.android.quinoa.lib.errors.ErrorType;
import com.talvato.android.quinoa.lib.visit.VisitDetector;
import com.talvato.android.quinoa.lib.visit.VisitDetectorBuilder;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Date;

public class Tracer {

    /**
     * Used as the log tag for production messages.
     */
    private final String mSourceClass;

    public Tracer(final String sourceClass) {
        mSourceClass = sourceClass;
    }

    public void trace(final String entry) {
    }

    public void traceProductionDebugLog(String entry) {
        Log.i(mSourceClass, entry);
    }

    public void traceWarning(final String entry) {
    }

    public void traceWarning(final String entry, Exception ex) {
    }

    public void traceError(final Exception ex) {
        reportError(ex, ErrorType.ERROR);
    }

    public void traceFatal(final Exception ex) {
        reportError(ex, ErrorType.FATAL);
    }

    private String getExceptionString(Exception ex) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        PrintStream stacktrace = new PrintStream(bos);
        ex.printStackTrace(stacktrace);
        stacktrace.flush();
        return bos.toString();
    }

    /**
     * Returns silently when the service context has not been set, because none of the
     * collaborators can be built without it, and also when the configured level does not accept
     * this error type.
     */
    private void reportError(Exception exception, ErrorType errorType) {
        Context context = ContinuousEventsService.sContext;
        if (context == null) {
            return;
        }
        QuinoaContext quinoaContext = new QuinoaContext(context);
        ErrorSettings errorSettings = new ErrorSettings(new ConfigFileReader());
        if (!errorSettings.getLevel(quinoaContext).isValid(errorType)) {
            return;
        }
        ErrorManager errorManager = new ErrorManager(quinoaContext);
        ErrorEvent errorEvent = errorManager.recordError(exception, errorType);
        logErrorToEventFile(quinoaContext, errorEvent);
    }

    private void logErrorToEventFile(QuinoaContext quinoaContext, ErrorEvent errorEvent) {
        VisitDetector visitDetector = VisitDetectorBuilder.build(quinoaContext);
        visitDetector.getEventDataRecorder().onEventOccured(visitDetector, new ErrorEventItem(new Date(), errorEvent));
    }
}
