package com.quanovia.quanovia.twitterUtilPackage;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the curated content's "items": the id of a tweet to show.
 */
public class CuratedTweetItem {

    @SerializedName("id")
    private Long id;

    public Long getId() {
        return id;
    }
}
