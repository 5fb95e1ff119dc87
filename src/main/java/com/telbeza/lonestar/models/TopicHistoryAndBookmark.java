/*
 * Built whole by its constructor and then only read. Gson turns it into the request body with the
 * serialized names as keys.
 */
package com.telbeza.lonestar.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A user's topic history and bookmarks for one product on one device. The backup call sends the
 * whole object as JSON; the restore call sends only the four identifying values.
 */
public class TopicHistoryAndBookmark {
    @SerializedName("productKey")
    private String mProductKey;
    /**
     * The key is all lower case, "customerid", unlike the camel-case keys around it.
     */
    @SerializedName("customerid")
    private String mCustomerid;
    @SerializedName("inAppProductid")
    private String mInAppProductid;
    @SerializedName("deviceId")
    private String mDeviceId;
    /**
     * Neither list has a getter here. Both reach the server only as serialized fields, in the same
     * HistoryItem form the local history uses.
     */
    @SerializedName("topicsHistory")
    private List<HistoryItem> mTopicsHistory;
    @SerializedName("topics")
    private List<HistoryItem> mTopics;

    /**
     * Takes the values as given, nulls included; Gson leaves null fields out of its JSON by
     * default.
     */
    public TopicHistoryAndBookmark(String productKey, String customerid, String inAppProductid,
                                   String deviceId, List<HistoryItem> topicsHistory,
                                   List<HistoryItem> topics) {
        mProductKey = productKey;
        mCustomerid = customerid;
        mInAppProductid = inAppProductid;
        mDeviceId = deviceId;
        mTopicsHistory = topicsHistory;
        mTopics = topics;
    }

    public String getProductKey() {
        return mProductKey;
    }

    public String getCustomerid() {
        return mCustomerid;
    }

    public String getInAppProductid() {
        return mInAppProductid;
    }

    public String getDeviceId() {
        return mDeviceId;
    }
}
