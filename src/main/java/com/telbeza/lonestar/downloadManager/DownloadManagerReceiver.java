/*
 * Dispatches each incoming broadcast to the abstract callback a subclass implements for its action
 * string. Each action maps to one callback, with two exceptions. The extract action is split
 * further by its status extra. Completion is accepted both from SkyscapeDownloadManager and from
 * the platform DownloadManager. An action that matches none of them is ignored.
 */
package com.telbeza.lonestar.downloadManager;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Turns the broadcasts of SkyscapeDownloadManager into download callbacks. A failed extraction
 * has no callback.
 */
public abstract class DownloadManagerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (SkyscapeDownloadManager.ACTION_DOWNLOAD_PROGRESS.equals(action)) {
            // A progress broadcast without the extra reports 0.
            downloadProgressed(intent.getIntExtra(SkyscapeDownloadManager.DOWNLOAD_PROGRESS, 0));
        } else if (SkyscapeDownloadManager.ACTION_EXTRACT.equals(action)) {
            String extractStatus = intent.getStringExtra(SkyscapeDownloadManager.EXTRACT_STATUS);
            // Any status other than these two, a missing one included, falls through with no
            // callback.
            if (SkyscapeDownloadManager.EXTRACT_STATUS_PROGRESS.equals(extractStatus)) {
                extractionStarted();
            } else if (SkyscapeDownloadManager.EXTRACT_STATUS_COMPLETE.equals(extractStatus)) {
                extractionCompleted();
            }
        } else if (SkyscapeDownloadManager.ACTION_TITLE_MANIFEST_DOWNLOAD.equals(action)) {
            // A missing status extra counts as an unsuccessful manifest download.
            titleManifestDownloaded(intent.getBooleanExtra(SkyscapeDownloadManager.MANIFEST_DOWNLOAD_STATUS, false));
        } else if (SkyscapeDownloadManager.ACTION_DOWNLOAD_CANCELLED.equals(action)) {
            downloadCanceled();
        } else if (SkyscapeDownloadManager.ACTION_DOWNLOAD_PAUSED.equals(action)) {
            downloadPaused();
        } else if (SkyscapeDownloadManager.ACTION_DOWNLOAD_RESUMED.equals(action)) {
            downloadResumed();
        } else if (SkyscapeDownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)
                || DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            // The app's own completion action and the platform DownloadManager's completion
            // broadcast lead to this one callback. Nothing checks which download finished.
            downloadCompleted();
        }
    }

    public abstract void downloadProgressed(int progress);

    public abstract void extractionStarted();

    public abstract void extractionCompleted();

    public abstract void titleManifestDownloaded(boolean successful);

    public abstract void downloadCanceled();

    public abstract void downloadPaused();

    public abstract void downloadResumed();

    public abstract void downloadCompleted();
}
