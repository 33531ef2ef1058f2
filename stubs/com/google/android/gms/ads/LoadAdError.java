/*
 * Stand-in for Google Mobile Ads (play-services-ads 19.x, not served by any registry): no ad
 * network is reachable here, so every load is reported as failed (no fill) and nothing is shown.
 */
package com.google.android.gms.ads;

public final class LoadAdError {
    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "LoadAdError{code=" + code + ", message=" + message + "}";
    }
}
