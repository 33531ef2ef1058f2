/*
 * Holds one curated-content payload as Gson maps it: the tweet items under "items" and the
 * "first_ts" and "last_ts" bounds. TwitterUtil reads it through the package-private getters.
 */
package com.quanovia.quanovia.twitterUtilPackage;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CuratedContent {

    @SerializedName("items")
    private List<CuratedTweetItem> curatedTweetItemList;

    /**
     * Kept as a double. TwitterUtil formats lastTs with "%.0f" to send it as the load-more cursor,
     * so any fraction is dropped.
     */
    @SerializedName("last_ts")
    private double lastTs;

    @SerializedName("first_ts")
    private double firstTs;

    List<CuratedTweetItem> getCuratedTweetItemList() {
        return curatedTweetItemList;
    }

    public void setCuratedTweetItemList(List<CuratedTweetItem> curatedTweetItemList) {
        this.curatedTweetItemList = curatedTweetItemList;
    }

    double getLastTs() {
        return lastTs;
    }

    public void setLastTs(double lastTs) {
        this.lastTs = lastTs;
    }

    double getFirstTs() {
        return firstTs;
    }

    public void setFirstTs(double firstTs) {
        this.firstTs = firstTs;
    }
}
