/*
 * Value type for one stack frame (file, line number and method), serialized by Gson under the keys
 * file, number and method. The number is kept as a String, so it is written as a JSON string
 * rather than a number. equals and hashCode cover all three fields and accept nulls.
 */
package com.talvato.android.quinoa.lib.errors.upload.fields;

import com.google.gson.annotations.SerializedName;

public class BacktraceLineField {

    @SerializedName("file")
    private final String mFile;

    @SerializedName("number")
    private final String mNumber;

    @SerializedName("method")
    private final String mMethod;

    public BacktraceLineField(String file, String number, String method) {
        mFile = file;
        mNumber = number;
        mMethod = method;
    }

    public String getFile() {
        return mFile;
    }

    public String getMethod() {
        return mMethod;
    }

    public String getNumber() {
        return mNumber;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BacktraceLineField)) return false;

        BacktraceLineField that = (BacktraceLineField) o;

        if (mNumber != null ? !mNumber.equals(that.mNumber) : that.mNumber != null) return false;
        if (mFile != null ? !mFile.equals(that.mFile) : that.mFile != null) return false;
        return mMethod != null ? mMethod.equals(that.mMethod) : that.mMethod == null;
    }

    @Override
    public int hashCode() {
        // Combines number, file and method in that order, the same fields equals compares; a frame
        // with all three null hashes to 0.
        int result = mNumber != null ? mNumber.hashCode() : 0;
        result = 31 * result + (mFile != null ? mFile.hashCode() : 0);
        result = 31 * result + (mMethod != null ? mMethod.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "BacktraceLineField{"
                + "mFile='" + mFile + '\''
                + ", mNumber='" + mNumber + '\''
                + ", mMethod='" + mMethod + '\''
                + '}';
    }
}
