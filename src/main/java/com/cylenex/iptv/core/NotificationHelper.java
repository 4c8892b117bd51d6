/*
 * Shows one ongoing notification while recordings are in progress, with the count of open
 * recordings as its text, and clears it when the count drops back to zero. The constructor
 * registers the notification channel first, so acquire can post to it. Each acquire must later be
 * matched by one release.
 */
package com.cylenex.iptv.core;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.cylenex.iptv.R;

public class NotificationHelper {

	private Context context;
	/**
	 * Number of acquire calls not yet matched by a release. It is also the text shown in the
	 * notification.
	 */
	private int openCount = 0;

	public NotificationHelper(Context context) {
		this.context = context;
		createNotificationChannel();
	}

	/**
	 * Static so callers without a helper instance can clear every notification this app has
	 * posted.
	 */
	public static void cancelAllNotifications(Context context) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
	}

	private void createNotificationChannel() {
		// Notification channels exist only from API 26 on; on older versions the channel id given
		// to the builder is ignored, so nothing is registered.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			CharSequence name = "myChannel";
			String description = "myChannel";
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			// This id must equal the channel id passed to the builder in acquire, or the
			// notification has no channel to post to on API 26 and later.
			NotificationChannel channel = new NotificationChannel("1234322", name, importance);
			channel.setDescription(description);

			NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
			notificationManager.createNotificationChannel(channel);
		}
	}

	private void cancelNotification() {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		notificationManager.cancel(1234);
		notificationManager.cancelAll();
	}

	public void acquire() {
		openCount++;
		// The recordings in progress show under one notification until the last one ends
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting again under the same id replaces the shown notification, so the count updates in
		// place: two acquire calls leave one notification reading "2".
		notificationManager.notify(1234, new NotificationCompat.Builder(context, "1234322")
				.setSmallIcon(R.drawable.rec_dot)
				.setContentTitle(context.getString(R.string.recordings_title))
				.setContentText(String.valueOf(openCount))
				.build());
	}

	// Notifications are cleared once the last holder releases
	public void release() {
		openCount--;
		// The clamp stops an unmatched release from driving the count negative, so the next
		// acquire still shows "1".
		if (openCount < 0) {
			openCount = 0;
		}
		if (openCount == 0) {
			cancelNotification();
		}
	}

}
