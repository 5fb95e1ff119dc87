/*
 * Runs one backup check per start request. onStartCommand reads the user id, starts the
 * asynchronous restore call and returns at once. The callback then broadcasts the answer and stops
 * the service for that start id, so several checks can overlap without stopping one another.
 */
package com.telbeza.lonestar.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.telbeza.lonestar.backupandrestore.TopicHistoryAndBookmarkRestore;
import com.telbeza.lonestar.models.TopicHistoryAndBookmarkApiResponse;
import com.telbeza.lonestar.receivers.BackupAvailabilityReceiver;
import com.telbeza.lonestar.util.GeneralCallBack;

/**
 * Asks the sync server whether it holds a history and bookmark backup for the user in the extra
 * "user_id", and broadcasts the answer as the boolean extra "is_backup_available". A failed call
 * counts as no backup.
 */
public class CheckBackupService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // A missing extra gives a null user id, which is passed on as it is; nothing here checks
        // it.
        String userId = intent.getStringExtra("user_id");
        new TopicHistoryAndBookmarkRestore(getResources(), getApplicationContext(), userId).restore(new GeneralCallBack<TopicHistoryAndBookmarkApiResponse>() {
            @Override
            public void onSuccess(TopicHistoryAndBookmarkApiResponse response) {
                // "failure" is the server's answer when it holds nothing for the user.
                sendResult(response != null && !"failure".equals(response.getStatus()) && response.getData() != null, startId);
            }

            @Override
            public void onFailure(String message) {
                sendResult(false, startId);
            }
        });
        // With START_NOT_STICKY, a check cut off by process death is not rerun, so onStartCommand
        // never receives a null intent from a restart.
        return START_NOT_STICKY;
    }

    private void sendResult(boolean isBackupAvailable, int startId) {
        Intent intent = new Intent(BackupAvailabilityReceiver.ACTION_BACKUP_AVAILABILITY);
        intent.putExtra("is_backup_available", isBackupAvailable);
        sendBroadcast(intent);
        // stopSelf with the start id stops the service only when this is its latest start, so a
        // newer check that is still running is not cut short.
        stopSelf(startId);
    }
}
