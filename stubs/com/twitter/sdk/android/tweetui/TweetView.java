/*
 * Stand-in for Twitter Kit's tweet view (tweet-ui, never served by a registry): it shows the
 * tweet's time and text as plain text.
 */
package com.twitter.sdk.android.tweetui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.twitter.sdk.android.core.models.Tweet;

public class TweetView extends TextView {
    private Tweet tweet;

    public TweetView(Context context) {
        super(context);
    }

    public TweetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTweet(Tweet tweet) {
        this.tweet = tweet;
        setText(tweet == null ? "" : tweet.createdAt + "\n" + tweet.text);
    }
}
