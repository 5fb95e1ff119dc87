/*
 * Renaming a field stays compatible with stored history only while its annotation keeps the old
 * key.
 */
package com.telbeza.lonestar.models;

import com.google.gson.annotations.SerializedName;

/**
 * A topic in the recent-topics history or the favorites. PrefUtils stores arrays of these as
 * Gson JSON, so the serialized names are the stored format.
 */
public class HistoryItem {
    @SerializedName("mTargetId")
    private String mTargetId;
    @SerializedName("mTopicTitle")
    private String mTopicTitle;
    @SerializedName("mTopicURL")
    private String mTopicURL;
    @SerializedName("mHiddenId")
    private String mHiddenId;
    @SerializedName("mAnchor")
    private String mAnchor;

    /**
     * The no-argument constructor lets callers build an item with the setters, and lets Gson
     * create one when reading stored arrays.
     */
    public HistoryItem() {

    }

    public String getTargetId() {
        return mTargetId;
    }

    public void setTargetId(String targetId) {
        this.mTargetId = targetId;
    }

    public String getTopicTitle() {
        return mTopicTitle;
    }

    public void setTopicTitle(String topicTitle) {
        this.mTopicTitle = topicTitle;
    }

    public String getTopicURL() {
        return mTopicURL;
    }

    public void setTopicURL(String topicURL) {
        this.mTopicURL = topicURL;
    }

    public void setHiddenId(String hiddenId) {
        this.mHiddenId = hiddenId;
    }

    /**
     * The anchor is only read; nothing here sets it, so its value comes from stored or received
     * JSON.
     */
    public String getAnchor() {
        return mAnchor;
    }
}
