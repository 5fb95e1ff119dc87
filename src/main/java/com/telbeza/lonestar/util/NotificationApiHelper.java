/*
 * Groups the channel-based notification constructors so builders and channels are created in one
 * place.
 */
package com.telbeza.lonestar.util;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.content.Context;

public final class NotificationApiHelper {
   private NotificationApiHelper() {}

    /**
     * Both constructors exist only from API 26. Lint is silenced here, so callers must check the
     * version before calling.
     */
    @SuppressLint("NewApi")
	public static Notification.Builder createBuilder(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }

    @SuppressLint("NewApi")
	public static NotificationChannel createChannel(String channelId, CharSequence channelName, int importance) {
        return new NotificationChannel(channelId, channelName, importance);
    }
}
