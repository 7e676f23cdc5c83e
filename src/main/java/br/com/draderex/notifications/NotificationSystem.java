package br.com.draderex.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import br.com.draderex.love.R;

import org.love2d.android.GameActivity;

import plugin.tpnlibrarybase.DataNotification;

/**
 * Posts the game's tray notifications. Tapping one opens the game with the notification's
 * payload, which the game reads back with launchNotification and passes to Lua.
 */
public class NotificationSystem {
	private static final String CHANNEL_ID = "notifications";
	private static final String EXTRA_TYPE = "br.com.draderex.notifications.type";
	private static final String EXTRA_DATA = "br.com.draderex.notifications.data";
	private static final String EXTRA_MESSAGE_ID = "br.com.draderex.notifications.messageId";

	private static final NotificationSystem instance = new NotificationSystem();

	public static NotificationSystem getInstance() {
		return instance;
	}

	public void notify(Context context, Notification notification, int id) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(id, notification);
	}

	/**
	 * A builder with the title, the body, the small icon and the channel (made when missing), whose
	 * tap brings the game to the front, or starts it, with the notification's payload.
	 */
	public static Notification.Builder baseNotificationBuilder(TrayNotification trayNotification, Context context) {
		DataNotification data = trayNotification.dataNotification;
		Intent intent = new Intent(context, GameActivity.class)
			.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP)
			.putExtra(EXTRA_TYPE, data.getNotificationType())
			.putExtra(EXTRA_DATA, data.getData())
			.putExtra(EXTRA_MESSAGE_ID, data.getMessageId());
		PendingIntent tap = PendingIntent.getActivity(context, 0, intent,
			PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications",
				NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		return builder
			.setContentTitle(trayNotification.title)
			.setContentText(trayNotification.body)
			.setSmallIcon(R.drawable.ic_notification)
			.setContentIntent(tap)
			.setAutoCancel(true);
	}

	/**
	 * The payload of the notification whose tap started the game with this intent, or null.
	 */
	public static DataNotification launchNotification(Intent intent) {
		if (!intent.hasExtra(EXTRA_TYPE))
			return null;
		return new DataNotification(intent.getIntExtra(EXTRA_TYPE, 0), intent.getStringExtra(EXTRA_DATA),
			intent.getStringExtra(EXTRA_MESSAGE_ID));
	}
}
