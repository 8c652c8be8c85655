/*
 * Posts a status-bar notice for a push message. Each call takes the next id from a counter shared
 * by all instances and packs the message fields into an intent for NotificationDetailsActivity.
 * The notice is posted under that id, so earlier notices stay shown beside it.
 */
package vietnam.unicom.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import vietnam.unicom.activity.NotificationDetailsActivity;
import vietnam.unicom.activity.R;

/**
 * Posts a push notice; touching it opens NotificationDetailsActivity.
 */
public class Notifier {
	/**
	 * Static and only increased, so ids stay distinct across Notifier instances for the life of
	 * the process; the first id is 1.
	 */
	private static int notificationId = 0;
	private Context context;

	public Notifier(Context context) {
		this.context = context;
	}

	public void notify(String title, String message, String detailflag, String idObjtype,
			String idObject) {
		int id = ++notificationId;
		Intent intent = new Intent(context, NotificationDetailsActivity.class);
		intent.putExtra("NOTIFICATION_TITLE", title);
		intent.putExtra("NOTIFICATION_MESSAGE", message);
		intent.putExtra("NOTIFICATION_DETAILFLAG", detailflag);
		intent.putExtra("NOTIFICATION_IDOBJTYPE", idObjtype);
		intent.putExtra("NOTIFICATION_IDOBJECT", idObject);
		// Needed to start an activity from a context that is not itself an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// 每条通知用自己的请求码，附加参数不会互相覆盖
		PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// Auto-cancel removes the notice once it is touched.
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.icon).setContentTitle(title).setContentText(message)
				.setContentIntent(contentIntent).setAutoCancel(true).getNotification();
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(id, notification);
	}
}
