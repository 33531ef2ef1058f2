/*
 * Holds the four top-level sections of one uploaded error report (error, notifier, request and
 * server). Gson writes it as a JSON object whose keys come from the @SerializedName annotations.
 * ErrorUploader builds one instance per ErrorEvent and serializes it straight into the request
 * body. equals and hashCode compare the same four fields, so two payloads with matching sections
 * count as equal.
 */
package com.talvato.android.quinoa.lib.errors.upload;

import com.google.gson.annotations.SerializedName;
import com.talvato.android.quinoa.lib.errors.ErrorEvent;
import com.talvato.android.quinoa.lib.errors.upload.fields.ErrorNotifierField;
import com.talvato.android.quinoa.lib.errors.upload.fields.ErrorRequestField;
import com.talvato.android.quinoa.lib.errors.upload.fields.ErrorServerField;

public class ErrorPayload {

    /**
     * The server sees the JSON key, not the field name, so renaming the Java field changes nothing
     * on the wire while changing the annotation does.
     */
    @SerializedName("error")
    private final ErrorEvent mErrorField;

    @SerializedName("notifier")
    private final ErrorNotifierField mNotifierField;

    @SerializedName("request")
    private final ErrorRequestField mRequestField;

    @SerializedName("server")
    private final ErrorServerField mErrorServerField;

    /**
     * Any argument may be null; equals, hashCode and toString all tolerate null sections.
     */
    public ErrorPayload(ErrorEvent errorField, ErrorNotifierField notifierField,
                        ErrorRequestField requestField, ErrorServerField errorServerField) {
        mErrorField = errorField;
        mNotifierField = notifierField;
        mRequestField = requestField;
        mErrorServerField = errorServerField;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof is false for null, so this line also covers a null argument.
        if (!(o instanceof ErrorPayload)) return false;

        ErrorPayload that = (ErrorPayload) o;

        if (mNotifierField != null
                ? !mNotifierField.equals(that.mNotifierField) : that.mNotifierField != null) {
            return false;
        }
        if (mErrorField != null ? !mErrorField.equals(that.mErrorField) : that.mErrorField != null) {
            return false;
        }
        if (mRequestField != null
                ? !mRequestField.equals(that.mRequestField) : that.mRequestField != null) {
            return false;
        }
        return mErrorServerField != null
                ? mErrorServerField.equals(that.mErrorServerField) : that.mErrorServerField == null;
    }

    @Override
    public int hashCode() {
        // Fields are folded in the order notifier, error, request, server. With every section null
        // the result is 0, and with only the server set it is that section's own hash because
        // every earlier term is 0.
        int result = mNotifierField != null ? mNotifierField.hashCode() : 0;
        result = 31 * result + (mErrorField != null ? mErrorField.hashCode() : 0);
        result = 31 * result + (mRequestField != null ? mRequestField.hashCode() : 0);
        result = 31 * result + (mErrorServerField != null ? mErrorServerField.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ErrorPayload{"
                + "mErrorField=" + mErrorField
                + ", mNotifierField=" + mNotifierField
                + ", mRequestField=" + mRequestField
                + ", mErrorServerField=" + mErrorServerField
                + '}';
    }

}
