/*
 * Stand-in for Twitter Kit's tweet loader (tweet-ui, never served by a registry). Twitter's API
 * can't be reached here, so a lookup finds no tweets: the callback gets an empty list, on the main
 * thread as the real loader answers.
 */
package com.twitter.sdk.android.tweetui;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.models.Tweet;

import java.util.ArrayList;
import java.util.List;

public final class TweetUtils {
    private TweetUtils() {
    }

    public static void loadTweets(final List<Long> tweetIds, final Callback<List<Tweet>> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.success(new Result<List<Tweet>>(new ArrayList<Tweet>()));
                }
            }
        });
    }
}
