/*
 * Wraps an ErrorContextField so that Gson writes it under a "context" key inside the payload's
 * "request" object. Equality and hashing delegate wholly to the wrapped context.
 */
package com.talvato.android.quinoa.lib.errors.upload.fields;

import com.google.gson.annotations.SerializedName;

public class ErrorRequestField {

    @SerializedName("context")
    private final ErrorContextField mErrorContextField;

    public ErrorRequestField(ErrorContextField errorContextField) {
        mErrorContextField = errorContextField;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ErrorRequestField)) return false;

        ErrorRequestField that = (ErrorRequestField) o;

        return mErrorContextField != null
                ? mErrorContextField.equals(that.mErrorContextField) : that.mErrorContextField == null;
    }

    @Override
    public int hashCode() {
        // Returns the context's own hash unchanged, or 0 when there is no context, so a wrapper
        // and its context hash alike.
        return mErrorContextField != null ? mErrorContextField.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "ErrorRequestField{"
                + "mErrorContextField=" + mErrorContextField
                + '}';
    }

}
