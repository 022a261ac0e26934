/*
 * Receives push messages and posts each one as a notification whose tap reopens ReviewCriteria
 * with the full message in the MSG_CONTENT extra. A message without a "message" extra is dropped
 * silently.
 */
package org.renrero.gastepote;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;

/**
 * Turns a push message ("<4-digit local id><text>") into a notification that opens the home
 * screen with the message in MSG_CONTENT.
 */
public class GCMIntentService extends GCMBaseIntentService {
	private static String m_strProvincia = null;

	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	/** The province the device registers for. */
	public static void setProvincia(String strProvincia) {
		m_strProvincia = strProvincia;
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		String message = intent.getStringExtra("message");
		if (message == null)
			return;
		// NEW_TASK is needed to start an activity from a service context, and CLEAR_TOP brings an
		// existing ReviewCriteria forward instead of stacking another one.
		Intent intentHome = new Intent(context, ReviewCriteria.class);
		intentHome.putExtra("MSG_CONTENT", message);
		intentHome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// FLAG_UPDATE_CURRENT replaces the extra of an earlier pending intent, so a tap always
		// opens the latest message.
		PendingIntent pending = PendingIntent.getActivity(context, 0, intentHome, PendingIntent.FLAG_UPDATE_CURRENT);
		// The shown text drops the first four characters when Utils.isInteger accepts them and
		// more text follows. The fixed notify id 1 makes each message replace the previous
		// notification.
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.ico_notif)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(message.length() > 4 && Utils.isInteger(message.substring(0, 4)) ? message.substring(4) : message)
				.setContentIntent(pending)
				.setAutoCancel(true)
				.build();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, notification);
	}
}
