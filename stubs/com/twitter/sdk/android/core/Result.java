/*
 * Stand-in for Twitter Kit's result holder (twitter-core, never served by a registry): the data a
 * Twitter Kit call delivered to its callback.
 */
package com.twitter.sdk.android.core;

public class Result<T> {
    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
