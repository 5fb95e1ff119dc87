/*
 * Runs one restore per start request with the same server call as CheckBackupService. On a usable
 * response, it writes the topic history and then the bookmarks back through the same
 * TopicHistoryAndBookmarkRestore object. It then broadcasts the result and stops the service for
 * that start id.
 */
package com.telbeza.lonestar.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.telbeza.lonestar.backupandrestore.TopicHistoryAndBookmarkRestore;
import com.telbeza.lonestar.models.TopicHistoryAndBookmarkApiResponse;
import com.telbeza.lonestar.receivers.RestoreStatusReceiver;
import com.telbeza.lonestar.util.GeneralCallBack;

/**
 * Restores the history and bookmarks that the sync server holds for the user in the extra
 * "user_id", and broadcasts the result as the boolean extra "is_restore_success".
 */
public class RestoreService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        String userId = intent.getStringExtra("user_id");
        // Kept in a final local so the callback can use the same instance that made the call for
        // the writes that follow.
        final TopicHistoryAndBookmarkRestore topicHistoryAndBookmarkRestore =
                new TopicHistoryAndBookmarkRestore(getResources(), getApplicationContext(), userId);
        topicHistoryAndBookmarkRestore.restore(new GeneralCallBack<TopicHistoryAndBookmarkApiResponse>() {
            @Override
            public void onSuccess(TopicHistoryAndBookmarkApiResponse response) {
                // As in the drawer's restore, any status other than "failure" carries the data.
                boolean isRestored = response != null && !"failure".equals(response.getStatus()) && response.getData() != null;
                if (isRestored) {
                    // Both writes run before sendResult, so the success broadcast is sent only
                    // after the history and the bookmarks have been handed over.
                    topicHistoryAndBookmarkRestore.restoreTopicHistory(response.getData().getTopicsHistory());
                    topicHistoryAndBookmarkRestore.restoreTopicBookmark(response.getData().getTopics());
                }
                sendResult(isRestored, startId);
            }

            @Override
            public void onFailure(String message) {
                sendResult(false, startId);
            }
        });
        // Not sticky: the system does not rerun a restore that was interrupted, so the caller has
        // to start it again.
        return START_NOT_STICKY;
    }

    private void sendResult(boolean isRestoreSuccess, int startId) {
        Intent intent = new Intent(RestoreStatusReceiver.ACTION_RESTORE_STATUS);
        intent.putExtra("is_restore_success", isRestoreSuccess);
        sendBroadcast(intent);
        // Stops only when this is the latest start, so a newer restore that is still running
        // continues.
        stopSelf(startId);
    }
}
