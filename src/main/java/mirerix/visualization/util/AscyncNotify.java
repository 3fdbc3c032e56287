/*
 * Posts one status-bar notification from a background task, taking up to three string arguments as
 * title, ticker and content text; any that are missing stay null. AbstractActivity.getTop()
 * supplies the context both for building the notification and for reaching the notification
 * service.
 */
package mirerix.visualization.util;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import mirerix.visualization.AbstractActivity;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class AscyncNotify extends AsyncTask < String, Long, Void > {
	
	 /**
	  * Every run uses this same id, so a new notification replaces the one already shown.
	  */
	 private static final int NOTIFICATION_ID = 1;

	@Override
	protected Void doInBackground(String... params) {
		String title=null;
		String heading=null;
		String desc=null;
		if (params.length>0) {
			title = params[0];
		}
		if (params.length>1) {
			heading = params[1];
		}
		if (params.length>2) {
			desc = params[2];
		}
		Notification notification = new Notification.Builder(AbstractActivity.getTop())
        .setContentTitle(title)
        .setTicker(heading)
        .setContentText(desc)
        .setSmallIcon(android.R.drawable.star_on).build();
		
		NotificationManager notificationManager = 
				(NotificationManager) AbstractActivity.getTop().getSystemService(Context.NOTIFICATION_SERVICE);

		notificationManager.notify(NOTIFICATION_ID, notification);
		return null;
	}

}
