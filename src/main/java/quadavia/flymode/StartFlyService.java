/*
 * Scheduler started by Flymode each time its toggle changes. On start it recomputes the next
 * switch-on and switch-off times from the stored hours and minutes, then applies the radio list
 * from the "Wifi" option. While "check" is true it sets daily RTC_WAKEUP alarms for
 * RepeatingAlarmService and RepeatingAlarmService2; otherwise it stops itself. Stopping cancels
 * both alarms, restores the full radio list and shows a toast.
 */
package quadavia.flymode;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.util.Log;
import android.widget.Toast;

import java.sql.Timestamp;
import java.util.Calendar;

public class StartFlyService extends Service {
	Long s_time, sp_time;
	private SharedPreferences on_off;
	/**
	 * The request codes keep the two broadcast PendingIntents apart. onDestroy rebuilds them with
	 * the same code and receiver class so it can cancel the alarms.
	 */
	int REQUEST_CODE = 11223344;
	int REQUEST_CODE2 = 11223345;
	/**
	 * Set only when alarms were scheduled; null means this instance has nothing to cancel.
	 */
	AlarmManager alarmManager;
	AlarmManager alarmManager2;
	private SharedPreferences.Editor editor;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.v(this.getClass().getName(), "onCreate(..)");
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.v(this.getClass().getName(), "onBind(..)");
		return null;
	}

	@Override
	public void onDestroy() {
		// The service keeps running after scheduling, so a later start with "check" off reaches
		// this same instance. Its fields still hold the managers, and the matching PendingIntents
		// cancel both alarms.
		if (alarmManager != null) {
			Intent intent = new Intent(this, RepeatingAlarmService.class);

			alarmManager.cancel(PendingIntent.getBroadcast(this, REQUEST_CODE,
					intent, 0));
		}
		if (alarmManager2 != null) {
			Intent intent2 = new Intent(this, RepeatingAlarmService2.class);

			alarmManager2.cancel(PendingIntent.getBroadcast(this,
					REQUEST_CODE2, intent2, 0));
		}

		Toast toast2 = Toast.makeText(this, this.getString(R.string.tgb_off),
				Toast.LENGTH_LONG);
		toast2.show();

		// вызываем менеджер и включаем Всё
		Context context = getApplicationContext();
		// Resets the radio list to cell, Wi-Fi and Bluetooth, whatever the "Wifi" option says.
		MyWifiManager.AllON(context);
		Log.v(this.getClass().getName(), "Service onDestroy(). "
				+ "Stop AlarmManager at "
				+ new Timestamp(System.currentTimeMillis()).toString());
	}

	// метод для установки wi-fi вкл или выкл
	private void APModes() {
		Context context = getApplicationContext();
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		boolean Wifi_show = prefs.getBoolean("Wifi", false);
		// если false - короче все ставим вкл.
		Log.v(this.getClass().getName(), "APModes(..)");
		if (Wifi_show) {
			MyWifiManager.WifiNotOFF(context);
		} else {
			MyWifiManager.AllON(context);
		}
		// тест
		Log.v(this.getClass().getName(), MyWifiManager.getAirplaneString(context));

	}

	// метод для режима самолета (при включении демона)
	public void onStart(Intent intent, int startid) {

		on_off = getSharedPreferences(Flymode.PREFS_NAME, MODE_PRIVATE);
		editor = on_off.edit();

		Log.v(this.getClass().getName(), "onStart(..)");

		// Must run before start_t and stop_t are read below, because it overwrites both with
		// freshly computed values.
		setMyTimes();
		Log.v(this.getClass().getName(), "setTimes(..)");

		// вызываем метод
		APModes();

		// читаем время вкл
		s_time = on_off.getLong("start_t", 0);
		// читаем время выкл
		sp_time = on_off.getLong("stop_t", 0);
		boolean mode = on_off.getBoolean("check", false);

		if (mode) {
			Intent i = new Intent(this, RepeatingAlarmService.class);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
					REQUEST_CODE, i, 0);

			Intent i2 = new Intent(this, RepeatingAlarmService2.class);
			PendingIntent pendingIntent2 = PendingIntent.getBroadcast(this,
					REQUEST_CODE2, i2, 0);

			// daily repeating alarms: switch on at s_time, switch off at sp_time
			alarmManager = (AlarmManager) getSystemService(Service.ALARM_SERVICE);
			// Setting an alarm with an equal PendingIntent replaces the earlier one, so turning
			// the schedule on again reschedules instead of adding a second alarm.
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, s_time,
					AlarmManager.INTERVAL_DAY, pendingIntent);
			alarmManager2 = (AlarmManager) getSystemService(Service.ALARM_SERVICE);
			alarmManager2.setRepeating(AlarmManager.RTC_WAKEUP, sp_time,
					AlarmManager.INTERVAL_DAY, pendingIntent2);

			Log.v(this.getClass().getName(),
					"AlarmManger started at "
							+ new Timestamp(System.currentTimeMillis())
									.toString());
		} else {
			this.stopSelf(); // останавливаем сервис
		}
	}

	// метод для установки своего времени на указанное
	private void setMyTimes() {
		Calendar c = Calendar.getInstance();
		Time time = new Time();
		time.setToNow();

		// The keys default to 0, so until Flymode has saved them, both times are midnight.
		int hStart1 = on_off.getInt("hStart", 0);
		int mStart1 = on_off.getInt("mStart", 0);
		int hStop1 = on_off.getInt("hStop", 0);
		int mStop1 = on_off.getInt("mStop", 0);
		time.set(0, mStart1, hStart1, time.monthDay, time.month, time.year);
		Long start_time = time.toMillis(true);

		// Same rule as in Flymode: at 22:00 a stored 07:30 has passed and becomes 07:30 tomorrow,
		// while 23:00 stays today.
		if (start_time < c.getTimeInMillis()) {
			start_time += Flymode.DAY;
		}

		editor.putLong("start_t", start_time);
		editor.commit();

		time.set(0, mStop1, hStop1, time.monthDay, time.month, time.year);
		Long stop_time = time.toMillis(true);

		if (stop_time < c.getTimeInMillis()) {
			stop_time += Flymode.DAY;
		}

		editor.putLong("stop_t", stop_time);
		editor.commit();
	}

}
