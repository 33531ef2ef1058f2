/*
 * Stand-in for Twitter Kit's tweet model (twitter-core, never served by a registry): the fields
 * the app and the TweetView stand-in read.
 */
package com.twitter.sdk.android.core.models;

public class Tweet {
    public final long id;
    /** Creation time as Twitter writes it, e.g. "Wed Aug 27 13:08:45 +0000 2008". */
    public final String createdAt;
    public final String text;

    public Tweet(long id, String createdAt, String text) {
        this.id = id;
        this.createdAt = createdAt;
        this.text = text;
    }
}
