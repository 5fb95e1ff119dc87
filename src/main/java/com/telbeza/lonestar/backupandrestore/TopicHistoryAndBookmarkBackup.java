/*
 * Reads the stored history and favourite topics from PrefUtils and keys them with the product,
 * customer, purchased product and device through TopicHistoryAndBookmarkRestore.buildRequest. It
 * then hands the request to WebServiceManager, which reports through the caller's callback.
 */
package com.telbeza.lonestar.backupandrestore;

import android.content.Context;
import android.content.res.Resources;

import com.telbeza.lonestar.api.WebServiceManager;
import com.telbeza.lonestar.models.HistoryItem;
import com.telbeza.lonestar.models.TopicHistoryAndBookmark;
import com.telbeza.lonestar.models.TopicHistoryAndBookmarkApiResponse;
import com.telbeza.lonestar.util.GeneralCallBack;
import com.telbeza.lonestar.util.PrefUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Sends the stored topic history and favourite topics of a user to the sync server.
 */
public class TopicHistoryAndBookmarkBackup {

    private final Resources mResources;
    private final Context mContext;
    private final String mCustomerId;

    public TopicHistoryAndBookmarkBackup(Resources resources, Context context) {
        // The stored customer id is read once, here, so a later sign-in does not change it for
        // this instance.
        this(resources, context, PrefUtils.getSkyscapeCustomerId());
    }

    public TopicHistoryAndBookmarkBackup(Resources resources, Context context, String customerId) {
        mResources = resources;
        mContext = context;
        mCustomerId = customerId;
    }

    public void backup(GeneralCallBack<TopicHistoryAndBookmarkApiResponse> callBack) {
        TopicHistoryAndBookmark topicHistoryAndBookmark = TopicHistoryAndBookmarkRestore.buildRequest(
                mResources, mContext, mCustomerId,
                toList(PrefUtils.getHistoryTableItems()), toList(PrefUtils.getFavoriteTopics()));
        WebServiceManager.getINSTANCE().historyAndBookmarkBackup(topicHistoryAndBookmark, callBack);
    }

    private static List<HistoryItem> toList(HistoryItem[] items) {
        // A null array stays null, so an absent stored list is sent as null rather than as an
        // empty list; Arrays.asList wraps the array without copying it.
        return items == null ? null : Arrays.asList(items);
    }
}
