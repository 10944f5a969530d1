/*
 * Main screen for scheduling a daily airplane-mode window. Tapping either time label opens a
 * 24-hour picker. Each pick stores the next occurrence of that time under "start_t" or "stop_t" in
 * MyPrefsFile and turns the toggle off. Turning the toggle on parses both labels, stores their
 * hour and minute, recomputes both times and starts StartFlyService; turning it off also starts
 * that service, which then stops itself. The "check" flag in MyPrefsFile is the on/off state that
 * the notification, the receivers and the service all read, while display and radio options come
 * from the default preferences.
 */
package quadavia.flymode;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.Calendar;

public class Flymode extends Activity implements OnCheckedChangeListener {
	public static final String PREFS_NAME = "MyPrefsFile";
	/**
	 * One day in milliseconds, 86,400,000. It is added to a time that has already passed today to
	 * move it to tomorrow.
	 */
	public static final long DAY = 1000 * 60 * 60 * 24;

	private LinearLayout lo;
	private TextView textOn, textOff;
	private TextView tStart, tStop;
	private ToggleButton tgb;
	private boolean CheckOnOff;
	/**
	 * Next switch-on and switch-off instants in epoch milliseconds, mirrored to "start_t" and
	 * "stop_t".
	 */
	private Long start_time, stop_time;
	static final int IDD_TIME1 = 1;
	static final int IDD_TIME2 = 2;

	/**
	 * Hour and minute behind the start label (mHour, mMinute) and the stop label (mHour2,
	 * mMinute2). They seed the pickers and the confirmation toast.
	 */
	private int mHour, mHour2;
	private int mMinute, mMinute2;
	private static final int IDM_SET = 101;
	private static final int IDM_PRO = 102;

	/**
	 * on_off is the MyPrefsFile store. The time listeners reuse editor, and onCheckedChanged
	 * creates a new one from edit().
	 */
	public SharedPreferences on_off;
	public SharedPreferences.Editor editor;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		Log.v(this.getClass().getName(), "onCreate(..)");

		// admob
		AdView adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		LinearLayout layout = (LinearLayout) findViewById(R.id.adsLayout);
		layout.addView(adView);
		AdRequest re = new AdRequest();
		adView.loadAd(re);
		
		// тексты, цвет которых меняется вместе с фоном
		textOn = (TextView) findViewById(R.id.t_start);
		textOff = (TextView) findViewById(R.id.t_stop);
		lo = (LinearLayout) findViewById(R.id.lin);
		
		// настройки кнопки (вкл/выкл)
		on_off = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// читаем время вкл
		start_time = on_off.getLong("start_t", 0);
		// читаем время выкл
		stop_time = on_off.getLong("stop_t", 0);

		// установка состояния из настроек
		CheckOnOff = on_off.getBoolean("check", false);
		// The toggle below is restored from "check" before its listener is attached, so restoring
		// it does not fire onCheckedChanged or restart the service.
		editor = on_off.edit();

		// инициализируем кнопку вкл / выкл
		tgb = (ToggleButton) findViewById(R.id.toggleButton1);
		// Устанавливаем состояние из настроек
		tgb.setChecked(CheckOnOff);
		// устанавливаем ольтернативное событие при изменении состояния
		tgb.setOnCheckedChangeListener(this);

		// инициализируем текст день - ночь
		tStart = (TextView) findViewById(R.id.t_FlyOn);
		tStop = (TextView) findViewById(R.id.t_FlyOf);
		// слушатель первого
		tStart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(IDD_TIME1);
			}
		});
		// слушатель второго
		tStop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(IDD_TIME2);
			}
		});
		// заготовка - время
		Calendar c = Calendar.getInstance();
		// With nothing saved, the default 0 is the epoch, so the labels show the epoch's
		// local-time hour and minute. The same Calendar is reused for the stop time.
		c.setTimeInMillis(start_time);
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);
		// заливаем текст
		updateDisplay();
		c.setTimeInMillis(stop_time);
		mHour2 = c.get(Calendar.HOUR_OF_DAY);
		mMinute2 = c.get(Calendar.MINUTE);
		// заливаем текст
		updateDisplay2();
	}

	/**
	 * Formats the time as zero-padded "HH:mm"; for example, 7 and 5 give "07:05". onCheckedChanged
	 * depends on this exact five-character layout.
	 */
	private void updateDisplay() {
		tStart.setText(new StringBuilder().append(pad(mHour)).append(":")
				.append(pad(mMinute)));

	}

	private void updateDisplay2() {
		tStop.setText(new StringBuilder().append(pad(mHour2)).append(":")
				.append(pad(mMinute2)));

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The managed-dialog mechanism calls this the first time an id is shown and reuses that
		// dialog afterwards. Unknown ids get null.
		Dialog dialog = null;
		switch (id) {
		case IDD_TIME1:
			dialog = new TimePickerDialog(this, mTimeSetListener1, mHour,
					mMinute, true);
			break;
		case IDD_TIME2:
			dialog = new TimePickerDialog(this, mTimeSetListener2, mHour2,
					mMinute2, true);
			break;
		default:
		}
		return dialog;
	}

	/**
	 * Stores the picked hour and minute, then builds today's date at that time with seconds set to
	 * zero. If that moment has already passed, it moves one DAY ahead: picking 06:00 at 21:00
	 * gives 06:00 tomorrow. The result is committed to "start_t".
	 */
	private TimePickerDialog.OnTimeSetListener mTimeSetListener1 = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mHour = hourOfDay;
			mMinute = minute;
			Time time = new Time();
			time.setToNow();
			time.set(0, minute, hourOfDay, time.monthDay, time.month, time.year);
			start_time = time.toMillis(true);

			Calendar c = Calendar.getInstance();
			if (start_time < c.getTimeInMillis()) {
				start_time += DAY;
			}
			editor.putLong("start_t", start_time);
			// The toggle is then forced off. That fires onCheckedChanged only if the toggle was
			// on, which stops the service and cancels its alarms. The new time takes effect when
			// the toggle is turned on again.
			editor.commit();
			// делаем неактивным кнопку, чтобы заново вычислило все

			tgb.setChecked(false);

			updateDisplay();
		}
	};

	/**
	 * Same steps as the start listener, applied to the stop label and "stop_t".
	 */
	private TimePickerDialog.OnTimeSetListener mTimeSetListener2 = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mHour2 = hourOfDay;
			mMinute2 = minute;

			Time time = new Time();
			time.setToNow();
			time.set(0, minute, hourOfDay, time.monthDay, time.month, time.year);
			stop_time = time.toMillis(true);

			Calendar c = Calendar.getInstance();
			if (stop_time < c.getTimeInMillis()) {
				stop_time += DAY;
			}
			editor.putLong("stop_t", stop_time);
			editor.commit();
			// делаем неактивным кнопку, чтобы заново вычислило все

			tgb.setChecked(false);
			updateDisplay2();
		}
	};

	/**
	 * Left-pads one-digit values with a zero, so 5 becomes "05"; values of 10 and above are
	 * returned unchanged.
	 */
	private static String pad(int c) {
		return (c >= 10) ? String.valueOf(c) : "0" + String.valueOf(c);
	}

	/**
	 * Order matters. "check" is saved first, so that MyNotify reads the new value. When the toggle
	 * is on, the labels are then saved and both times recomputed. StartFlyService is started last
	 * in both cases; it schedules alarms or stops itself based on "check".
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		editor = on_off.edit();
		editor.putBoolean("check", isChecked);
		editor.commit();
		// запуск уведомления
		MyNotify();
		if (isChecked) {
			Log.v(this.getClass().getName(), "CheckTrue(..)");

			// получаем начальное и конечное время
			// начальное время
			String s1 = tStart.getText().toString();
			// конечное
			String s2 = tStop.getText().toString();

			// The fixed offsets assume updateDisplay's "HH:mm" text: for "07:30", characters 0–2
			// give "07" and 3–5 give "30".
			String s1_1 = s1.substring(0, 2); // часы на включение
			String s1_2 = s1.substring(3, 5); // минуты на включение
			String s2_1 = s2.substring(0, 2); // часы на выключение
			String s2_2 = s2.substring(3, 5); // минуты на выключение
			// сохраняем в сэйв настройках
			editor = on_off.edit();
			// StartFlyService.setMyTimes reads these hour and minute keys on every start to
			// recompute the times.
			editor.putInt("hStart", Integer.valueOf(s1_1));
			editor.putInt("mStart", Integer.valueOf(s1_2));
			editor.putInt("hStop", Integer.valueOf(s2_1));
			editor.putInt("mStop", Integer.valueOf(s2_2));
			// сохраняем
			editor.commit();

			// преобраз во время-----------------------
			Calendar c = Calendar.getInstance();

			// Now is captured once in c and used for both comparisons. At 22:00, labels 07:30 and
			// 23:00 give 07:30 tomorrow and 23:00 today; a time exactly equal to now stays today.
			Time time = new Time();
			time.setToNow();
			int minute = Integer.valueOf(s1_2).intValue();
			int hourOfDay = Integer.valueOf(s1_1).intValue();
			time.set(0, minute, hourOfDay, time.monthDay, time.month, time.year);
			start_time = time.toMillis(true);

			if (start_time < c.getTimeInMillis()) {
				start_time += DAY;
			}

			editor.putLong("start_t", start_time);
			editor.commit();

			int minute2 = Integer.valueOf(s2_2).intValue();
			int hourOfDay2 = Integer.valueOf(s2_1).intValue();
			// time still holds today's date from the first set call, so only the hour and minute
			// change.
			time.set(0, minute2, hourOfDay2, time.monthDay, time.month,
					time.year);
			stop_time = time.toMillis(true);

			if (stop_time < c.getTimeInMillis()) {
				stop_time += DAY;
			}

			editor.putLong("stop_t", stop_time);
			editor.commit();

			// выводим сообщение - сколько включен и выключен
			String text1 = getString(R.string.text_on);
			String text2 = getString(R.string.text_off);
			Toast toast1 = Toast.makeText(this, new StringBuilder()
					.append(text1).append(" ").append(pad(mHour)).append(":")
					.append(pad(mMinute)).append("\n").append(text2)
					.append(" ").append(pad(mHour2)).append(":")
					.append(pad(mMinute2)).toString(), Toast.LENGTH_LONG);
			toast1.show();

		} else // чек фолс
		{
			Log.v(this.getClass().getName(), "CheckFalse(..)");

		}
		// запускаем сервис
		Intent i = new Intent(this, StartFlyService.class);
		startService(i);

	}

	// создание меню (Settings - настройки)
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, IDM_SET, Menu.NONE, R.string.settings);
		menu.add(Menu.NONE, IDM_PRO, Menu.NONE, R.string.pro);
		return super.onCreateOptionsMenu(menu);
	}

	// обработчик события при выборе пунктов меню
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Unknown ids return false so the framework's default handling runs; both known items
		// return true.
		boolean result = false;
		switch (item.getItemId()) {
		case IDM_SET:
			Intent intent = new Intent();
			intent.setClass(this, PrefActivity.class);
			startActivity(intent);
			break;
		case IDM_PRO:
			try {
				Intent i = new Intent(android.content.Intent.ACTION_VIEW);
				// If no app handles the market: scheme, startActivity throws
				// ActivityNotFoundException and a short toast is shown instead.
				i.setData(Uri.parse("market://details?id=quadavia.airplane"));
				startActivity(i);
			} catch (ActivityNotFoundException e) {
				Toast toast = Toast.makeText(this, "Not found!",
						Toast.LENGTH_SHORT);
				toast.show();
			}
			break;
		default:
			return result;
		}

		return true;

	}

	// при отображении приложения (при событии onResume)
	public void onResume() {
		// Each return to the screen re-applies the notification, the airplane radio list and the
		// background from current settings, so preference changes take effect here.
		super.onResume();
		Log.v(this.getClass().getName(), "onResume(..)");

		MyNotify();
		// проверанам wi-fi
		AirplaneModes();
		BackgroundColor();

	}

	// метод для установки цвета фона приложения
	private void BackgroundColor() {
		// Получаем, какой поставили цвет из настроек
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// The default "1" matches none of the names below, so the layout keeps its own colors. The
		// branches are separate ifs that test for a substring. A value containing several names
		// runs each matching branch in turn; the last one sets the color, with the earlier offsets
		// already applied.
		String bgcolor = prefs.getString("Background", "1");

		int color = Color.BLACK; // (-16777216)

		if (bgcolor.contains("Black")) {
			textOn.setTextColor(Color.WHITE);
			textOff.setTextColor(Color.WHITE);
			lo.setBackgroundColor(color);
		}
		if (bgcolor.contains("Blue")) {
			color -= 16776861;
			textOn.setTextColor(Color.WHITE);
			textOff.setTextColor(Color.WHITE);
			lo.setBackgroundColor(color);
		}
		if (bgcolor.contains("White")) {
			color--;
			textOn.setTextColor(Color.BLACK);
			textOff.setTextColor(Color.BLACK);
			lo.setBackgroundColor(color);
		}
		if (bgcolor.contains("Yellow")) {
			color -= 256;
			textOn.setTextColor(Color.BLACK);
			textOff.setTextColor(Color.BLACK);
			lo.setBackgroundColor(color);
		}

	}

	// метод для установки wi-fi вкл или выкл
	private void AirplaneModes() {
		// Writes the system list of radios that airplane mode switches off. With the "Wifi" option
		// on, Wi-Fi is left out of the list; otherwise the list is cell, Wi-Fi and Bluetooth.
		Context context = getApplicationContext();
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		boolean Wifi_show = prefs.getBoolean("Wifi", false);
		// если false - короче все ставим вкл.
		Log.v(this.getClass().getName(), "AirplaneModes(..)");
		if (Wifi_show) {
			MyWifiManager.WifiNotOFF(context);
		} else {
			MyWifiManager.AllON(context);
		}

	}

	// метод для показа уведомления
	private void MyNotify() {
		Context context = getApplicationContext();
		// проверяем, включено или выключено
		// создаем уведомление
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// The icon is shown by default; hiding it cancels every notification of the app. The
		// choice between on and off reads "check" from MyPrefsFile, not from the default
		// preferences.
		boolean Notif_show = prefs.getBoolean("NotifIcon", true);
		Log.v(this.getClass().getName(), "MyNotify(..)");
		MyNotifyManager nManager = new MyNotifyManager();
		if (!Notif_show) {
			nManager.HideMessage(context);
		} else {
			boolean mode = on_off.getBoolean("check", false);

			if (mode) {
				nManager.ShowMessageON(context);
			} else {
				nManager.ShowMessageOFF(context);
			}
		}
	}

}
