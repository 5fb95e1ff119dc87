/*
 * Gson fills status and, for a restore, the nested Data with both HistoryItem lists.
 */
package com.telbeza.lonestar.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of the history and bookmark backup and restore calls. status is "success" or
 * "failure"; a restore answer carries the saved lists in data.
 */
public class TopicHistoryAndBookmarkApiResponse {
    @SerializedName("status")
    private String mStatus;
    /**
     * Null when the answer has no data. BackupAction never reads it and checks only status, case
     * included.
     */
    @SerializedName("data")
    private Data mData;

    public String getStatus() {
        return mStatus;
    }

    public Data getData() {
        return mData;
    }

    /**
     * Static, so Gson can create it on its own.
     */
    public static class Data {
        @SerializedName("topicsHistory")
        private List<HistoryItem> mTopicsHistory;
        @SerializedName("topics")
        private List<HistoryItem> mTopics;

        public List<HistoryItem> getTopicsHistory() {
            return mTopicsHistory;
        }

        public List<HistoryItem> getTopics() {
            return mTopics;
        }
    }
}
