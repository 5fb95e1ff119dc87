/*
 * Keeps a foreground notification and an optional mini-player listener in step with playback that
 * is run elsewhere, and sends notification button taps back to that playback owner. Static fields
 * hold the live instance and both callbacks, so the static getters and updaters can be called from
 * anywhere, but they only act between onCreate and onDestroy. A caller starts the service with an
 * ACTION_START intent that carries the title, playing flag and topic URL. After that,
 * updateTitleAndState, updateState and updateProgress push changes, and button taps come back as
 * intents to onStartCommand, which calls AudioControlCallback. A stop action or removing the task
 * pauses playback and tears the service down.
 */
package com.telbeza.lonestar.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.media.app.NotificationCompat;

import com.telbeza.lonestar.R;
import com.telbeza.lonestar.activities.HomeActivity;

/**
 * Foreground service that shows a media-player style notification
 * with Rewind 15s / Play-Pause / Forward 15s / Close actions.
 * <p>
 * Playback is controlled through the static {@link AudioControlCallback};
 * a {@link MiniPlayerCallback} receives state and progress updates.
 */
public class AudioPlayerService extends Service {

    private static final String CHANNEL_ID = "audio_player_channel";
    /**
     * The same ID is passed to startForeground and to NotificationManager.notify, so each update
     * replaces the foreground notification instead of posting a second one.
     */
    private static final int NOTIFICATION_ID = 2001;

    /**
     * These strings are set on the PendingIntents built in buildNotification and matched by the
     * switch in onStartCommand.
     */
    public static final String ACTION_START = "com.telbeza.lonestar.AUDIO_START";
    public static final String ACTION_REWIND = "com.telbeza.lonestar.AUDIO_REWIND";
    public static final String ACTION_PLAY_PAUSE = "com.telbeza.lonestar.AUDIO_PLAY_PAUSE";
    public static final String ACTION_FORWARD = "com.telbeza.lonestar.AUDIO_FORWARD";
    public static final String ACTION_STOP = "com.telbeza.lonestar.AUDIO_STOP";

    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_IS_PLAYING = "isPlaying";
    public static final String EXTRA_TOPIC_URL = "topicUrl";

    private static AudioControlCallback sCallback;
    /**
     * Non-null from onCreate until onDestroy; every static accessor and updater checks it and does
     * nothing, or returns a default, when it is null.
     */
    private static AudioPlayerService sInstance;
    private static MiniPlayerCallback sMiniPlayerCallback;
    /**
     * Starts as true, and ACTION_START also falls back to true when EXTRA_IS_PLAYING is absent.
     */
    private boolean isPlaying = true;
    private String bookTitle = "";
    private String topicUrl = "";
    private long positionMs = 0L;
    private long durationMs = 0L;

    /**
     * Callback interface for handling media control actions from the notification
     */
    public interface AudioControlCallback {
        void onRewind();
        void onPlayPause();
        void onForward();
        void onPause();
    }

    /**
     * Set the callback so the service can control playback directly
     */
    public static void setCallback(AudioControlCallback cb) {
        sCallback = cb;
    }

    /**
     * Returns the current control callback
     */
    public static AudioControlCallback getCallback() {
        return sCallback;
    }

    /**
     * Check if the service is currently running
     */
    public static boolean isRunning() {
        return sInstance != null;
    }

    public static String getTopicUrl() {
        // With no running instance the getters return empty strings, zero or false instead of
        // throwing.
        return sInstance != null ? sInstance.topicUrl : "";
    }

    public static boolean isCurrentlyPlaying() {
        return sInstance != null && sInstance.isPlaying;
    }

    public static String getBookTitle() {
        return sInstance != null ? sInstance.bookTitle : "";
    }

    public static long getPositionMs() {
        return sInstance != null ? sInstance.positionMs : 0L;
    }

    public static long getDurationMs() {
        return sInstance != null ? sInstance.durationMs : 0L;
    }

    /**
     * Registering while the service runs replays the current state and progress at once, so a
     * newly attached mini-player does not wait for the next update; passing null only unregisters.
     */
    public static void setMiniPlayerCallback(MiniPlayerCallback cb) {
        sMiniPlayerCallback = cb;
        if (sInstance != null && cb != null) {
            cb.onStateChanged(sInstance.isPlaying, sInstance.bookTitle, sInstance.topicUrl);
            cb.onProgress(sInstance.positionMs, sInstance.durationMs);
        }
    }

    public static MiniPlayerCallback getMiniPlayerCallback() {
        return sMiniPlayerCallback;
    }

    private static void notifyMiniPlayer() {
        if (sMiniPlayerCallback != null && sInstance != null) {
            sMiniPlayerCallback.onStateChanged(sInstance.isPlaying, sInstance.bookTitle, sInstance.topicUrl);
        }
    }

    private static void notifyMiniPlayerProgress() {
        if (sMiniPlayerCallback != null && sInstance != null) {
            sMiniPlayerCallback.onProgress(sInstance.positionMs, sInstance.durationMs);
        }
    }

    public static void updateProgress(long positionMs, long durationMs) {
        if (sInstance != null) {
            // Negative values are clamped, for example (-5, 120000) stores 0 and 120000; progress
            // goes only to the mini-player and never rebuilds the notification.
            sInstance.positionMs = Math.max(0L, positionMs);
            sInstance.durationMs = Math.max(0L, durationMs);
            notifyMiniPlayerProgress();
        }
    }

    public static void updateTitleAndState(String title, boolean isPlaying, String topicUrl) {
        if (sInstance != null) {
            // A null title becomes "", while a null topicUrl keeps the previous URL; for example
            // updateTitleAndState(null, false, null) shows "Audio Player" and "Paused" and keeps
            // the old URL.
            sInstance.bookTitle = title != null ? title : "";
            sInstance.isPlaying = isPlaying;
            if (topicUrl != null) {
                sInstance.topicUrl = topicUrl;
            }
            sInstance.updateNotification();
            notifyMiniPlayer();
        }
    }

    public static void updateState(boolean isPlaying) {
        if (sInstance != null) {
            sInstance.isPlaying = isPlaying;
            sInstance.updateNotification();
            notifyMiniPlayer();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so the static updaters work as soon as the service exists, even before
        // ACTION_START fills in the fields.
        sInstance = this;
        createNotificationChannel();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Intents without an action are ignored; START_NOT_STICKY tells the system not to recreate
        // the service after it is killed.
        if (intent == null || intent.getAction() == null) return START_NOT_STICKY;

        String action = intent.getAction();
        switch (action) {
            case ACTION_START:
                isPlaying = intent.getBooleanExtra(EXTRA_IS_PLAYING, true);
                // Missing extras become "" so that bookTitle.isEmpty() in buildNotification never
                // sees null.
                bookTitle = intent.getStringExtra(EXTRA_TITLE) != null ? intent.getStringExtra(EXTRA_TITLE) : "";
                topicUrl = intent.getStringExtra(EXTRA_TOPIC_URL) != null ? intent.getStringExtra(EXTRA_TOPIC_URL) : "";
                // Only this action promotes the service to the foreground; the other actions only
                // update an existing notification or stop the service.
                startForeground(NOTIFICATION_ID, buildNotification());
                notifyMiniPlayer();
                break;

            case ACTION_REWIND:
                if (sCallback != null) sCallback.onRewind();
                break;

            case ACTION_PLAY_PAUSE:
                // The flag is flipped here so the notification and mini-player change at once,
                // whether or not a control callback is registered.
                isPlaying = !isPlaying;
                updateNotification();
                notifyMiniPlayer();
                if (sCallback != null) sCallback.onPlayPause();
                break;

            case ACTION_FORWARD:
                if (sCallback != null) sCallback.onForward();
                break;

            case ACTION_STOP:
                isPlaying = false;
                if (sCallback != null) sCallback.onPause();
                // Removes the notification along with foreground status; stopSelf then leads to
                // onDestroy, which clears the static state.
                stopForeground(STOP_FOREGROUND_REMOVE);
                stopSelf();
                break;
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is saved before the static fields are cleared, so it gets a final (false,
        // "", "") state after isRunning already returns false.
        MiniPlayerCallback callbackToNotify = sMiniPlayerCallback;
        sInstance = null;
        sCallback = null;
        sMiniPlayerCallback = null;
        if (callbackToNotify != null) {
            callbackToNotify.onStateChanged(false, "", "");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Swiping the app out of recents pauses and shuts down the same way ACTION_STOP does.
        isPlaying = false;
        if (sCallback != null) sCallback.onPause();
        stopForeground(STOP_FOREGROUND_REMOVE);
        stopSelf();
        super.onTaskRemoved(rootIntent);
    }

    private Notification buildNotification() {
        // Intent to open the app
        Intent openIntent = new Intent(this, HomeActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings back an existing HomeActivity instead of stacking a new
        // one, and the extras carry the current topic URL and title.
        openIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        openIntent.putExtra(EXTRA_TOPIC_URL, topicUrl);
        openIntent.putExtra(EXTRA_TITLE, bookTitle);
        PendingIntent openPending = PendingIntent.getActivity(this, 0, openIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Rewind 15s action
        Intent rewindIntent = new Intent(this, AudioPlayerService.class);
        rewindIntent.setAction(ACTION_REWIND);
        // Request codes 0 to 4 keep the five PendingIntents distinct; FLAG_UPDATE_CURRENT lets
        // each rebuild replace the open intent's extras.
        PendingIntent rewindPending = PendingIntent.getService(this, 1, rewindIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Play/Pause action
        Intent playPauseIntent = new Intent(this, AudioPlayerService.class);
        playPauseIntent.setAction(ACTION_PLAY_PAUSE);
        PendingIntent playPausePending = PendingIntent.getService(this, 2, playPauseIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Forward 15s action
        Intent forwardIntent = new Intent(this, AudioPlayerService.class);
        forwardIntent.setAction(ACTION_FORWARD);
        PendingIntent forwardPending = PendingIntent.getService(this, 3, forwardIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Stop/Close action
        Intent stopIntent = new Intent(this, AudioPlayerService.class);
        stopIntent.setAction(ACTION_STOP);
        PendingIntent stopPending = PendingIntent.getService(this, 4, stopIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Icon, label and status text all follow isPlaying, so a toggle shows a pause button with
        // "Playing" or a play button with "Paused".
        int playPauseIcon = isPlaying ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play;
        String playPauseLabel = isPlaying ? "Pause" : "Play";
        String title = !bookTitle.isEmpty() ? bookTitle : "Audio Player";
        String text = isPlaying ? "Playing" : "Paused";

        RemoteViews expandedViews = new RemoteViews(getPackageName(), R.layout.notification_media_expanded);
        expandedViews.setTextViewText(R.id.notif_title, title);
        expandedViews.setTextViewText(R.id.notif_status, text);
        expandedViews.setImageViewResource(R.id.notif_btn_play_pause, playPauseIcon);
        expandedViews.setOnClickPendingIntent(R.id.notif_btn_rewind, rewindPending);
        expandedViews.setOnClickPendingIntent(R.id.notif_btn_play_pause, playPausePending);
        expandedViews.setOnClickPendingIntent(R.id.notif_btn_forward, forwardPending);
        expandedViews.setOnClickPendingIntent(R.id.notif_btn_stop, stopPending);

        // Indices 0, 1 and 2 in the compact view refer to the three addAction calls in order; Stop
        // appears only in the expanded custom layout, and setOngoing(isPlaying) lets the user
        // dismiss the notification only while paused.
        return new androidx.core.app.NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(openPending)
                // Add action buttons
                .addAction(android.R.drawable.ic_media_rew, "\u221215s", rewindPending)    // ⏪ -15s
                .addAction(playPauseIcon, playPauseLabel, playPausePending)                  // ▶/⏸
                .addAction(android.R.drawable.ic_media_ff, "+15s", forwardPending)            // ⏩ +15s
                .setStyle(new NotificationCompat.MediaStyle()
                        .setShowActionsInCompactView(0, 1, 2))
                .setCustomBigContentView(expandedViews)
                .setOngoing(isPlaying)
                .setVisibility(androidx.core.app.NotificationCompat.VISIBILITY_PUBLIC)
                .setPriority(androidx.core.app.NotificationCompat.PRIORITY_LOW)
                .setSilent(true)
                .build();
    }

    private void updateNotification() {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.notify(NOTIFICATION_ID, buildNotification());
        }
    }

    private void createNotificationChannel() {
        // Notification channels exist only on API 26 and later; calling this again with the same
        // ID does not create a duplicate channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    "Audio Player Controls",
                    NotificationManager.IMPORTANCE_LOW
            );
            channel.setDescription("Media playback controls");
            channel.setShowBadge(false);
            NotificationManager nm = getSystemService(NotificationManager.class);
            if (nm != null) {
                nm.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Receives playback state on start, on toggles and on title updates, receives progress through
     * updateProgress, and gets one final stopped state from onDestroy.
     */
    public interface MiniPlayerCallback {
        void onStateChanged(boolean isPlaying, String title, String topicUrl);
        void onProgress(long positionMs, long durationMs);
    }
}
