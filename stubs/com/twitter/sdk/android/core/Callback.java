/*
 * Stand-in for Twitter Kit's callback (twitter-core, never served by a registry): one of success
 * or failure is called once per request.
 */
package com.twitter.sdk.android.core;

public abstract class Callback<T> {
    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
