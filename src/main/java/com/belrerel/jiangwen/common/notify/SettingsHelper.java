/*
 * Wraps NotificationManager. A notification is built, then shown under an id with a tap that
 * starts the target activity, and later cancelled by the same id.
 */
package com.belrerel.jiangwen.common.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

/**
 * Builds, shows and cancels the app's notifications; a tap opens the given screen.
 */
public class SettingsHelper {
	private final Context context;
	private final NotificationManager manager;

	public SettingsHelper(Context context) {
		this.context = context;
		this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public Notification createNotification(int icon, String ticker, long when) {
		return new Notification(icon, ticker, when);
	}

	public void showNotification(int id, Notification n, String title, String text, Class<?> target) {
		int flags = n.flags;
		// The rebuilt notification comes with its own flags, so the original flags are copied back
		// to keep any that were set on n.
		Notification shown = Notification.Builder.recoverBuilder(context, n)
				.setContentTitle(title).setContentText(text)
				.setContentIntent(pendingIntent(target)).build();
		shown.flags = flags;
		manager.notify(id, shown);
	}

	public void showCustomNotification(int id, Notification n, RemoteViews views, Class<?> target) {
		// Changes the passed notification itself rather than a copy.
		n.contentView = views;
		n.contentIntent = pendingIntent(target);
		manager.notify(id, n);
	}

	public void cancel(int id) {
		manager.cancel(id);
	}

	private PendingIntent pendingIntent(Class<?> target) {
		Intent intent = new Intent(context, target);
		// Request code 0 is used for every target, so an equal intent gets back the PendingIntent
		// that already exists.
		return PendingIntent.getActivity(context, 0, intent, 0);
	}
}
