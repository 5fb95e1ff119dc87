/*
 * The serialized names are the stored keys, so a renamed field still reads saved downloads only
 * while its annotation keeps the old key.
 */
package com.telbeza.lonestar.models;

import com.google.gson.annotations.SerializedName;
import com.telbeza.lonestar.repository.models.Title;

/**
 * The title download in progress, kept in preferences as Gson JSON by PrefUtils. The download id
 * is the system DownloadManager's id. Status: 1 downloaded, 2 interrupted, 3 extracting,
 * 4 downloading, 5 extracted.
 */
public class DownloadEntity {
    @SerializedName("mDownloadId")
    private long mDownloadId;
    /**
     * The whole Title is serialized with the entry, so the saved JSON holds the title as it was
     * when stored.
     */
    @SerializedName("mTitle")
    private Title mTitle;
    /**
     * Holds one of the status codes listed above; nothing here checks the range.
     */
    @SerializedName("mDownloadStatus")
    private int mDownloadStatus;

    public DownloadEntity(long downloadId, Title title, int downloadStatus) {
        this.mDownloadId = downloadId;
        this.mTitle = title;
        this.mDownloadStatus = downloadStatus;
    }

    public long getDownloadId() {
        return mDownloadId;
    }

    public void setDownloadId(long downloadId) {
        this.mDownloadId = downloadId;
    }

    public Title getTitle() {
        return mTitle;
    }

    public void setTitle(Title title) {
        this.mTitle = title;
    }

    public int getDownloadStatus() {
        return mDownloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.mDownloadStatus = downloadStatus;
    }
}
