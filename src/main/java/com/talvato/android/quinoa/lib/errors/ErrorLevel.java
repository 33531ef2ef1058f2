/*
 * Maps a configured level name to the error types that pass it: FATAL admits only fatal errors,
 * while ERROR admits both types.
 */
package com.talvato.android.quinoa.lib.errors;

public enum ErrorLevel {
    FATAL(ErrorType.FATAL),
    ERROR(ErrorType.FATAL, ErrorType.ERROR);

    private ErrorType[] mErrorTypes;

    ErrorLevel(ErrorType... errorTypes) {
        mErrorTypes = errorTypes;
    }

    public boolean isValid(ErrorType type) {
        for (ErrorType errorType : mErrorTypes) {
            if (errorType == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matching ignores case. A null or unknown name falls back to FATAL, so "error" gives ERROR
     * and "warn" gives FATAL.
     */
    public static ErrorLevel getByName(String name) {
        for (ErrorLevel errorLevel : ErrorLevel.values()) {
            if (errorLevel.name().equalsIgnoreCase(name)) {
                return errorLevel;
            }
        }
        return FATAL;
    }
}
