/*
 * Posts or clears the app's status-bar notification. Both show methods post under NOTIFY_ID, so
 * each replaces the other instead of stacking. Tapping the notification opens Flymode through a
 * PendingIntent. HideMessage clears it.
 */
package quadavia.flymode;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MyNotifyManager {
	private static final int NOTIFY_ID = 101;

	// метод для отображения уведомления Вкл
	public void ShowMessageON(Context context) {
		Log.v(this.getClass().getName(), "ShowMessageON(..)");
		int icon1 = R.drawable.start;
		CharSequence tickerText = context.getString(R.string.on);
		// "when" is the current time, so the timestamp updates whenever the state is posted again,
		// for example on each onResume of Flymode.
		long when = System.currentTimeMillis();
		CharSequence contentTitle = context.getString(R.string.app_name);
		CharSequence contentText = context.getString(R.string.tgb_on);// вкл
		// извлечение текста и подготовка
		Intent notifIntent = new Intent(context, Flymode.class);
		// Использует notifIntent
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notifIntent, 0);
		NotificationManager mNotifyMgr = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notif = new Notification(icon1, tickerText, when);
		notif.setLatestEventInfo(context, contentTitle, contentText,
				contentIntent);
		// уведомление
		mNotifyMgr.notify(NOTIFY_ID, notif);

	}

	// метод для отображения уведомления Выкл
	public void ShowMessageOFF(Context context) {

		// Mirrors ShowMessageON with the stop icon and the off texts, but without the log line.
		int icon2 = R.drawable.stop;
		CharSequence tickerText = context.getString(R.string.off);
		long when = System.currentTimeMillis();
		CharSequence contentTitle = context.getString(R.string.app_name);
		CharSequence contentText = context.getString(R.string.tgb_off);// выкл
		// извлечение текста и подготовка
		Intent notifIntent = new Intent(context, Flymode.class);
		// Использует notifIntent
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notifIntent, 0);
		// уведомление
		NotificationManager mNotifyMgr = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notif = new Notification(icon2, tickerText, when);
		notif.setLatestEventInfo(context, contentTitle, contentText,
				contentIntent);
		// уведомление
		mNotifyMgr.notify(NOTIFY_ID, notif);
	}

	// метод для удаления уведомления
	public void HideMessage(Context context) {
		NotificationManager mNotifyMgr = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// cancelAll removes every notification this app posted, not only NOTIFY_ID.
		mNotifyMgr.cancelAll();
	}
}
