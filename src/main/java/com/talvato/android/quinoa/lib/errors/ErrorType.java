/*
 * Each error type carries a message prefix and a tag: FATAL adds "[FATAL] " and the tag "fatal",
 * while ERROR's empty values add nothing.
 */
package com.talvato.android.quinoa.lib.errors;

public enum ErrorType {
    ERROR("", ""),
    FATAL("[FATAL] ", "fatal");

    private String mPrefix;
    private String mTag;

    private ErrorType(String prefix, String tag) {
        mPrefix = prefix;
        mTag = tag;
    }

    public String getPrefix() {
        return mPrefix;
    }

    public String getTag() {
        return mTag;
    }
}
