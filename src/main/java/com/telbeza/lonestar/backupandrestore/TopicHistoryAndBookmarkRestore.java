/*
 * Sends a request keyed the same way as a backup but with null lists. It also provides two writers
 * that replace the stored history and favourites with lists the caller supplies. restore only
 * starts the call, and nothing here writes the response. The callback must pass the returned lists
 * to restoreTopicHistory and restoreTopicBookmark itself.
 */
package com.telbeza.lonestar.backupandrestore;

import android.content.Context;
import android.content.res.Resources;

import com.telbeza.lonestar.R;
import com.telbeza.lonestar.api.WebServiceManager;
import com.telbeza.lonestar.models.HistoryItem;
import com.telbeza.lonestar.models.TopicHistoryAndBookmark;
import com.telbeza.lonestar.models.TopicHistoryAndBookmarkApiResponse;
import com.telbeza.lonestar.util.AppUtils;
import com.telbeza.lonestar.util.GeneralCallBack;
import com.telbeza.lonestar.util.PrefUtils;

import java.util.List;

/**
 * Fetches a user's topic history and favourite topics from the sync server and writes them back
 * in place of the stored ones.
 */
public class TopicHistoryAndBookmarkRestore {

    private final Resources mResources;
    private final Context mContext;
    private final String mCustomerId;

    public TopicHistoryAndBookmarkRestore(Resources resources, Context context) {
        // The stored customer id is read once, at construction.
        this(resources, context, PrefUtils.getSkyscapeCustomerId());
    }

    public TopicHistoryAndBookmarkRestore(Resources resources, Context context, String customerId) {
        mResources = resources;
        mContext = context;
        mCustomerId = customerId;
    }

    public void restore(GeneralCallBack<TopicHistoryAndBookmarkApiResponse> callBack) {
        WebServiceManager.getINSTANCE().historyAndBookmarkRestore(
                buildRequest(mResources, mContext, mCustomerId, null, null), callBack);
    }

    public void restoreTopicHistory(List<HistoryItem> topicsHistory) {
        // A null list is saved as null, not as an empty array; toArray with a zero-length array
        // returns a new array of the list's size, e.g. 3 items give a 3-element array.
        PrefUtils.saveHistoryTableItems(topicsHistory == null ? null : topicsHistory.toArray(new HistoryItem[0]));
    }

    public void restoreTopicBookmark(List<HistoryItem> topics) {
        // Same null handling as restoreTopicHistory, applied to the favourite topics.
        PrefUtils.saveFavoriteTopics(topics == null ? null : topics.toArray(new HistoryItem[0]));
    }

    /**
     * The server keys a backup by product, customer, in-app product and device. The in-app product
     * is the purchased one, empty when nothing was bought; the device is the Android id.
     */
    static TopicHistoryAndBookmark buildRequest(Resources resources, Context context, String customerId,
                                                List<HistoryItem> topicsHistory, List<HistoryItem> topics) {
        String inAppProductId = PrefUtils.getPurchasedProductId();
        // Nulls become "", and backup and restore both build their requests here, so one device
        // computes the same key for both.
        String deviceId = AppUtils.getSecureAndroidId(context);
        return new TopicHistoryAndBookmark(resources.getString(R.string.product_key_name), customerId,
                inAppProductId == null ? "" : inAppProductId, deviceId == null ? "" : deviceId,
                topicsHistory, topics);
    }
}
