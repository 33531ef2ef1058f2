package com.talvato.android.quinoa.lib.notifications;

import com.google.gson.annotations.SerializedName;

/**
 * A class that represents a notification sent by our webservice
 */
public class QuinoaNotification {

    /**
     * The unique id for this notification
     */
    @SerializedName("id")
    private String mId;

    /**
     * The title of this notification
     */
    @SerializedName("title")
    private String mTitle;

    /**
     * The main text of this notification
     */
    @SerializedName("text")
    private String mText;

    /**
     * The ticker text of this notification
     */
    @SerializedName("ticker")
    private String mTicker;

    /**
     * The url linked to this notification
     */
    @SerializedName("url")
    private String mUrl;

    public QuinoaNotification(String id, String title, String text, String ticker, String url) {
        mId = id;
        mTitle = title;
        mText = text;
        mTicker = ticker;
        mUrl = url;
    }

    /**
     * Two notifications are equal only when all five fields match. Any field may be null, and null
     * equals only null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        QuinoaNotification that = (QuinoaNotification) o;

        if (mId != null ? !mId.equals(that.mId) : that.mId != null) {
            return false;
        }
        if (mTitle != null ? !mTitle.equals(that.mTitle) : that.mTitle != null) {
            return false;
        }

        if (mText != null ? !mText.equals(that.mText) : that.mText != null) {
            return false;
        }

        if (mTicker != null ? !mTicker.equals(that.mTicker) : that.mTicker != null) {
            return false;
        }

        return mUrl != null ? mUrl.equals(that.mUrl) : that.mUrl == null;
    }

    /**
     * Combines the same five fields as equals, with null counted as 0, so equal notifications hash
     * alike.
     */
    @Override
    public int hashCode() {
        int result = mId != null ? mId.hashCode() : 0;
        result = 31 * result + (mTitle != null ? mTitle.hashCode() : 0);
        result = 31 * result + (mText != null ? mText.hashCode() : 0);
        result = 31 * result + (mTicker != null ? mTicker.hashCode() : 0);
        result = 31 * result + (mUrl != null ? mUrl.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Notification{" +
                "mId='" + mId + '\'' +
                ", mTitle='" + mTitle + '\'' +
                ", mText='" + mText + '\'' +
                ", mTicker='" + mTicker + '\'' +
                ", mUrl='" + mUrl + '\'' +
                '}';
    }

    /**
     * Get the id of this notification
     * @return the id
     */
    public String getId() {
        // May be null when the store held no notification, because loadNotification always builds
        // an object.
        return mId;
    }

    /**
     * Get the title of this notification
     * @return the title of this notification
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * Get the text for this notification
     * @return the text for this notification
     */
    public String getText() {
        return mText;
    }

    /**
     * Get the ticker text for this notification
     * @return the ticker text for this notification
     */
    public String getTicker() {
        return mTicker;
    }

    /**
     * Get the url for this notification
     * @return the url for this notification
     */
    public String getUrl() {
        return mUrl;
    }
}
