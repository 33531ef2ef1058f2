/*
 * Keeps the most recent errors in a SharedPreferences store as a JSON-serialized queue.
 * recordError loads the queue, appends an ErrorEvent built from the exception, trims the queue to
 * MAX_ERRORS and writes it back. getErrorsAndClear returns the stored events and removes the key.
 * Both methods run under one static lock, so read-modify-write cycles from any instance in the
 * process never interleave.
 */
package com.talvato.android.quinoa.lib.errors;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.talvato.android.quinoa.lib.GlobalGson;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.errors.upload.fields.BacktraceLineField;

import java.lang.reflect.Type;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

public class ErrorManager {
    static final String ERROR_KEY = "errors";
    static final int MAX_ERRORS = 5;
    static final String ERROR_STORE = "sense360_errors";

    /**
     * Gson needs this full generic type to rebuild the stored JSON array as an ArrayDeque of
     * ErrorEvent.
     */
    private static final Type errorEventType = new TypeToken<ArrayDeque<ErrorEvent>>() { }.getType();

    private final SharedPreferences mReader;
    private final String mAppId;
    private final String mAppVersion;
    private static final Object LOCK = new Object();

    public ErrorManager(QuinoaContext quinoaContext) {
        mReader = quinoaContext.getSharedPreferences(ERROR_STORE);
        mAppId = quinoaContext.getAppId();
        mAppVersion = quinoaContext.getAppVersion();
    }

    public ErrorEvent recordError(Exception e, ErrorType errorType) {
        synchronized (LOCK) {
            Queue<ErrorEvent> existingErrors = getExistingErrors();
            ErrorEvent errorEvent = convertToErrorEvent(e, errorType, "2.4.1",
                    mAppVersion, mAppId);
            existingErrors.add(errorEvent);
            // The oldest entry goes first. With five stored, a sixth arrival makes the size 6, the
            // head is removed and five remain.
            if (existingErrors.size() > MAX_ERRORS) {
                existingErrors.remove();
            }
            storeErrors(existingErrors);
            return errorEvent;
        }
    }

    public ErrorEvent[] getErrorsAndClear() {
        synchronized (LOCK) {
            Queue<ErrorEvent> existingErrors = getExistingErrors();
            // commit writes synchronously, so the key is already gone when the caller gets the
            // array.
            mReader.edit().remove(ERROR_KEY).commit();
            return existingErrors.toArray(new ErrorEvent[existingErrors.size()]);
        }
    }

    private Queue<ErrorEvent> getExistingErrors() {
        String errorString = mReader.getString(ERROR_KEY, "");
        // A missing key reads as "" and yields a new empty queue. The capacity argument only sets
        // the initial size.
        if (!TextUtils.isEmpty(errorString)) {
            return GlobalGson.INSTANCE.fromJson(errorString, errorEventType);
        } else {
            return new ArrayDeque<ErrorEvent>(MAX_ERRORS);
        }
    }

    private ErrorEvent convertToErrorEvent(Exception e, ErrorType errorType,
                                           String sdkVersion, String appVersion, String appId) {
        BacktraceLineField[] backtrace = convertBacktrace(e.getStackTrace());
        // FATAL puts "[FATAL] " in front of the message. By string concatenation, a null exception
        // message becomes the text "null".
        String errorMessage = errorType.getPrefix() + e.getMessage();
        return new ErrorEvent(backtrace, e.getClass().getSimpleName(), errorMessage,
                errorType.getTag(), sdkVersion, appVersion, appId);
    }

    private BacktraceLineField[] convertBacktrace(StackTraceElement[] stackTraceElements) {
        // Start one frame before the first SDK frame, keeping at most five lines
        int index = findFirstSense360Index(stackTraceElements);
        // Stepping back one index also keeps the frame the first SDK frame called into. A first
        // match at 3 copies frames 2 through 6, and a trace of only 4 frames copies frames 2 and
        // 3.
        if (index > 0) {
            index = index - 1;
        }
        List<BacktraceLineField> backtrace = new ArrayList<>(10);
        int i = 0;
        while (index < stackTraceElements.length && i < 5) {
            StackTraceElement element = stackTraceElements[index];

            BacktraceLineField field = new BacktraceLineField(
                    element.getFileName(),
                    Integer.toString(element.getLineNumber()),
                    element.getMethodName()
            );
            backtrace.add(field);

            i++;
            index++;
        }
        return backtrace.toArray(new BacktraceLineField[backtrace.size()]);
    }

    private int findFirstSense360Index(StackTraceElement[] stackTraceElements) {
        for (int i = 0; i < stackTraceElements.length; i++) {
            StackTraceElement element = stackTraceElements[i];
            if (element.getClassName().startsWith("com.talvato")) {
                return i;
            }
        }
        // When no frame matches, the result is also 0, so copying starts at the top of the trace.
        return 0;
    }

    private void storeErrors(Queue<ErrorEvent> errors) {
        SharedPreferences.Editor editor = mReader.edit();
        editor.putString(ERROR_KEY, GlobalGson.INSTANCE.toJson(errors));

        editor.commit();
    }
}
