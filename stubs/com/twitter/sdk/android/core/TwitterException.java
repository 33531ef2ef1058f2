/*
 * Stand-in for Twitter Kit's error type (twitter-core, never served by a registry).
 */
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {
    public TwitterException(String detailMessage) {
        super(detailMessage);
    }
}
