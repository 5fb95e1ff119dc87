/*
 * Holds the shared state of a title download, namely its last progress value and a pause flag, and
 * leaves each download event to subclasses through abstract callbacks. setPauseStatus() is the one
 * place that turns a change of the pause flag into downloadPaused() or downloadResumed().
 */
package com.telbeza.lonestar.downloadManager;

/**
 * Base of the title download manager: the callbacks a download reports through, the last progress
 * value reported and whether the download is paused.
 */
public abstract class DownloadContract {

    /**
     * The last progress value reported, 0 to 100.
     */
    protected int mProgress;

    /**
     * Starts false, so a first setPauseStatus(false) reports nothing.
     */
    private boolean mPaused;

    public abstract void downloadPaused();

    public abstract void downloadResumed();

    public abstract void updateDownloadProgress(int progress);

    public abstract void downloadCompleted();

    public abstract void downloadCancelled();

    public abstract void manifestDownloadStatus(boolean downloaded);

    /**
     * @return a DownloadManager STATUS_* value of the current download, or -1 when there is none.
     */
    public abstract int checkDownloadStatus();

    public void setProgress(int progress) {
        mProgress = progress;
    }

    /**
     * Only a change of the pause state is reported, through downloadPaused() or downloadResumed().
     */
    public void setPauseStatus(boolean paused) {
        if (mPaused == paused) {
            return;
        }
        mPaused = paused;
        if (paused) {
            downloadPaused();
        } else {
            downloadResumed();
        }
    }
}
