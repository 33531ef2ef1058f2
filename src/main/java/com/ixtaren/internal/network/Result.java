package com.ixtaren.internal.network;

/**
 * The outcome of one request to the visit server: the HTTP status (0 when no answer came), the
 * parsed answer, and the error when the request could not be made or read.
 */
public class Result<T> {
    private final int code;
    private final T actualResponse;
    private final Exception error;

    public Result(int code, T actualResponse, Exception error) {
        this.code = code;
        this.actualResponse = actualResponse;
        this.error = error;
    }

    /** An answer with a 2xx status that could be read. */
    public boolean isSuccessful() {
        return error == null && code >= 200 && code < 300;
    }

    public int getCode() {
        return code;
    }

    /** The parsed answer; null when there was none. */
    public T getActualResponse() {
        return actualResponse;
    }

    public Exception getError() {
        return error;
    }

    @Override
    public String toString() {
        return "Result(code=" + code + ", error=" + error + ")";
    }
}
