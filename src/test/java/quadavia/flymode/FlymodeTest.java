/*
 * Drives the Flymode app end to end under Robolectric. Each test seeds the app's own preference
 * file and the default settings, then launches the main screen through the manifest's launcher
 * intent. It acts on views, menu items, dialogs, services and alarms, and checks what lands in
 * preferences, notifications, toasts, scheduled alarms, broadcasts and the system airplane
 * setting. A click only records a service start, so scheduling tests run StartFlyService
 * themselves. Alarm tests likewise fire the alarm, idle the main looper and run FlyChange by hand.
 */
package quadavia.flymode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.ads.AdView;

import java.time.Duration;
import java.time.Instant;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTimePickerDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FlymodeTest {
	private Application app;
	/**
	 * onOff is Flymode's private file holding the two times, their hours and minutes, and the
	 * check flag; prefs is the default file that PrefActivity edits; under Robolectric each test
	 * starts with both empty.
	 */
	private SharedPreferences onOff, prefs;

	@Before
	public void setUp() {
		// Robolectric's clock starts at the epoch; Calendar in the app reads the wall clock.
		ShadowSystemClock.advanceBy(Duration.ofMillis(Instant.now().toEpochMilli()));
		app = RuntimeEnvironment.getApplication();
		onOff = app.getSharedPreferences(Flymode.PREFS_NAME, Context.MODE_PRIVATE);
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
	}

	/**
	 * Gives today's date at hour:minute but keeps the current seconds and milliseconds, so the
	 * result may already be past: at 10:00:12, today(7, 30) gives 07:30:12 of this morning.
	 */
	private static long today(int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		return c.getTimeInMillis();
	}

	/** Saves the times 07:30 and 22:05. */
	private void setTimes() {
		// The times are stored as given, not moved forward; the scheduling test below shows that a
		// past one ends up on the next day.
		onOff.edit().putLong("start_t", today(7, 30)).putLong("stop_t", today(22, 5)).commit();
	}

	private ActivityController<Flymode> launch() {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Fails if the manifest's launcher entry names another activity; setup() then runs create,
		// start and resume with that intent.
		assertEquals(Flymode.class.getName(), launcher.getComponent().getClassName());
		return Robolectric.buildActivity(Flymode.class, launcher).setup();
	}

	private Notification notification() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Flymode posts its status notification under id 101; the result is null when none is
		// posted.
		return shadowOf(nm).getNotification(101);
	}

	private String radios() {
		// The radios that airplane mode affects; the tests expect wifi to drop out of this list
		// while the Wifi preference is set.
		return MyWifiManager.getAirplaneString(app);
	}

	private int background(Flymode a) {
		// Throws a ClassCastException or NullPointerException if the layout has no ColorDrawable
		// background, as before any Background preference is set.
		return ((ColorDrawable) a.findViewById(R.id.lin).getBackground()).getColor();
	}

	private String text(Flymode a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void launcherOpensMainScreen() {
		setTimes();
		onOff.edit().putBoolean("check", true).commit();
		prefs.edit().putBoolean("Wifi", true).putString("Background", "Yellow").commit();
		Flymode a = launch().get();

		assertEquals("07:30", text(a, R.id.t_FlyOn));
		assertEquals("22:05", text(a, R.id.t_FlyOf));
		// check=true in onOff must show as the toggle on and as the start icon in the
		// notification.
		assertTrue(((ToggleButton) a.findViewById(R.id.toggleButton1)).isChecked());
		assertTrue(((LinearLayout) a.findViewById(R.id.adsLayout)).getChildAt(0) instanceof AdView);
		assertEquals(R.drawable.start, notification().icon);
		assertEquals("cell,bluetooth", radios());
		// With Yellow the labels turn black, as the loop in backgroundFollowsPreference also
		// checks.
		assertEquals(0xFEFFFF00, background(a));
		assertEquals(Color.BLACK, ((TextView) a.findViewById(R.id.t_start)).getCurrentTextColor());
	}

	/** Picks hour:minute in the dialog that the view opens. */
	private void pick(int viewId, String key, int hour, int minute) {
		// Set first so that the test can show picking a time switches the schedule off.
		onOff.edit().putBoolean("check", true).commit();
		Flymode a = launch().get();
		a.findViewById(viewId).performClick();
		TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// The dialog must use a 24-hour view, matching the HH:mm label.
		assertTrue(((ShadowTimePickerDialog) shadowOf(d)).getIs24HourView());
		d.updateTime(hour, minute);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// the next occurrence: within a day from now, on the picked minute
		long saved = onOff.getLong(key, 0);
		long now = System.currentTimeMillis();
		// For example, at 10:15:20 picking 00:00 saves tomorrow's 00:00:00, which is 13 h 44 min
		// 40 s ahead and inside one DAY.
		assertTrue(saved > now && saved <= now + Flymode.DAY);
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(saved);
		assertEquals(hour, c.get(Calendar.HOUR_OF_DAY));
		assertEquals(minute, c.get(Calendar.MINUTE));
		// Seconds are zeroed, unlike today(), which keeps them.
		assertEquals(0, c.get(Calendar.SECOND));
		assertEquals(String.format("%02d:%02d", hour, minute), text(a, viewId));
		// A new time switches the schedule off, both on screen and in onOff.
		assertFalse(((ToggleButton) a.findViewById(R.id.toggleButton1)).isChecked());
		assertFalse(onOff.getBoolean("check", true));
	}

	@Test
	public void onTimePickerSavesNextOccurrence() {
		// 00:00 has passed today, so it falls on the next day
		pick(R.id.t_FlyOn, "start_t", 0, 0);
	}

	@Test
	public void offTimePickerSavesNextOccurrence() {
		// 23:59 is still to come today, but in its last minute
		pick(R.id.t_FlyOf, "stop_t", 23, 59);
	}

	@Test
	public void backgroundFollowsPreference() {
		ActivityController<Flymode> main = launch();
		Flymode a = main.get();
		// With no Background preference the layout has no background at all.
		assertNull(a.findViewById(R.id.lin).getBackground());
		String[] names = { "Black", "Blue", "White", "Yellow" };
		int[] backgrounds = { Color.BLACK, 0xFE000163, 0xFEFFFFFF, 0xFEFFFF00 };
		// Label colour per name: white for Black and Blue, black for White and Yellow.
		int[] labels = { Color.WHITE, Color.WHITE, Color.BLACK, Color.BLACK };
		for (int i = 0; i < names.length; i++) {
			prefs.edit().putString("Background", names[i]).commit();
			// Flymode reads the preferences again in onResume, so a pause and resume cycle applies
			// each value.
			main.pause().resume();
			assertEquals(names[i], backgrounds[i], background(a));
			assertEquals(names[i], labels[i], ((TextView) a.findViewById(R.id.t_stop)).getCurrentTextColor());
		}
	}

	@Test
	public void settingsOpenFromMenuAndApplyOnReturn() {
		ActivityController<Flymode> main = launch();
		Flymode a = main.get();
		// Menu item 101 must be handled and must start PrefActivity; Robolectric only records the
		// start, so the test builds that activity itself.
		assertTrue(shadowOf(a).clickMenuItem(101));
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(PrefActivity.class.getName(), started.getComponent().getClassName());
		PreferenceActivity p = Robolectric.buildActivity(PrefActivity.class, started).setup().get();
		ListPreference bg = (ListPreference) p.findPreference("Background");
		assertEquals(app.getString(R.string.backgcolor), bg.getTitle());
		assertEquals(4, bg.getEntryValues().length);
		CheckBoxPreference wifi = (CheckBoxPreference) p.findPreference("Wifi");
		CheckBoxPreference notif = (CheckBoxPreference) p.findPreference("NotifIcon");
		// These are the defaults from the pref resource: Wifi unchecked and NotifIcon checked.
		assertFalse(wifi.isChecked());
		assertTrue(notif.isChecked());

		// These setters persist straight to the default preferences, so resuming the main screen
		// is enough to apply them.
		bg.setValue("White");
		wifi.setChecked(true);
		notif.setChecked(false);
		main.pause().resume();
		assertEquals(0xFEFFFFFF, background(a));
		assertEquals("cell,bluetooth", radios());
		// Unchecking NotifIcon removes the notification.
		assertNull(notification());

		wifi.setChecked(false);
		notif.setChecked(true);
		main.pause().resume();
		assertEquals("cell,wifi,bluetooth", radios());
		// The toggle was never switched on in this test, so the notification returns with the stop
		// icon.
		assertEquals(R.drawable.stop, notification().icon);
	}

	@Test
	public void proOpensMarketOrSaysNotFound() {
		Flymode a = launch().get();
		assertTrue(shadowOf(a).clickMenuItem(102));
		Intent market = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=quadavia.airplane", market.getDataString());

		// From here Robolectric throws ActivityNotFoundException for intents that nothing
		// resolves, so the market click fails and Flymode shows a toast instead.
		shadowOf(app).checkActivities(true);
		assertTrue(shadowOf(a).clickMenuItem(102));
		assertEquals("Not found!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void notificationOpensMainScreen() throws Exception {
		launch();
		// Sending the notification's PendingIntent must start the main screen.
		notification().contentIntent.send();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(Flymode.class.getName(), opened.getComponent().getClassName());
	}

	private AlarmManager alarms() {
		return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	}

	/** The alarm whose broadcast goes to the receiver. */
	private ShadowAlarmManager.ScheduledAlarm alarmTo(Class<?> receiver) {
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms()).getScheduledAlarms()) {
			// Alarms are matched by the receiver class that their PendingIntent targets; the first
			// match wins, and the result is null when none matches.
			if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
				return alarm;
			}
		}
		return null;
	}

	/** Switches the toggle of the main screen and returns the service that Flymode started. */
	private Intent toggle(Flymode a) {
		a.findViewById(R.id.toggleButton1).performClick();
		// Switching on and switching off both start StartFlyService; this takes the next recorded
		// start.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(StartFlyService.class.getName(), started.getComponent().getClassName());
		return started;
	}

	/** The toggle switched on and StartFlyService run. */
	private ServiceController<StartFlyService> scheduled(Flymode a) {
		// Builds the service with the recorded intent and gives it one command with flags 0 and
		// start id 1.
		return Robolectric.buildService(StartFlyService.class, toggle(a)).create().startCommand(0, 1);
	}

	@Test
	public void toggleOnSchedulesDailyAlarms() {
		setTimes();
		Flymode a = launch().get();
		scheduled(a);

		// Besides the full times, the service stores the hours and minutes separately.
		assertTrue(onOff.getBoolean("check", false));
		assertEquals(7, onOff.getInt("hStart", -1));
		assertEquals(30, onOff.getInt("mStart", -1));
		assertEquals(22, onOff.getInt("hStop", -1));
		assertEquals(5, onOff.getInt("mStop", -1));
		assertEquals("Airplane mode on at 07:30\nAirplane mode off at 22:05", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.start, notification().icon);

		assertEquals(2, shadowOf(alarms()).getScheduledAlarms().size());
		long now = System.currentTimeMillis();
		String[] keys = { "start_t", "stop_t" };
		Class<?>[] receivers = { RepeatingAlarmService.class, RepeatingAlarmService2.class };
		int[] hours = { 7, 22 };
		for (int i = 0; i < 2; i++) {
			ShadowAlarmManager.ScheduledAlarm alarm = alarmTo(receivers[i]);
			assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
			assertEquals(Flymode.DAY, alarm.interval);
			// The trigger equals the stored start_t and lies within the next day. So a time
			// already past when scheduled, such as 07:30 on a run at 10:00, must have been moved
			// to tomorrow and written back.
			assertEquals(onOff.getLong(keys[i], 0), alarm.triggerAtTime);
			assertTrue(alarm.triggerAtTime > now && alarm.triggerAtTime <= now + Flymode.DAY);
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(alarm.triggerAtTime);
			assertEquals(hours[i], c.get(Calendar.HOUR_OF_DAY));
		}
	}

	@Test
	public void toggleOffStopsServiceAndCancelsAlarms() {
		setTimes();
		prefs.edit().putBoolean("Wifi", true).commit();
		Flymode a = launch().get();
		ServiceController<StartFlyService> service = scheduled(a);

		toggle(a);
		// Switching off shows the stop icon at once.
		assertEquals(R.drawable.stop, notification().icon);
		// This command replays the intent the controller was built with, the one from switching
		// on, yet the service must stop itself.
		service.startCommand(0, 2);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		// Wifi stays out of the airplane radios until onDestroy, which cancels both alarms and
		// restores the full list.
		assertEquals("cell,bluetooth", radios());
		service.destroy();
		assertTrue(shadowOf(alarms()).getScheduledAlarms().isEmpty());
		assertEquals(app.getString(R.string.tgb_off), ShadowToast.getTextOfLatestToast());
		assertEquals("cell,wifi,bluetooth", radios());
	}

	/** Fires the alarm and runs the FlyChange that its receiver starts, if any. */
	private Intent fire(Class<?> receiver) {
		// fireAlarm only sends the broadcast; idling the main looper delivers it to the receiver
		// before the started service is read.
		shadowOf(alarms()).fireAlarm(alarmTo(receiver));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		if (started != null) {
			assertEquals(FlyChange.class.getName(), started.getComponent().getClassName());
			// FlyChange does its work in a single command and must stop itself.
			FlyChange fly = Robolectric.buildService(FlyChange.class, started).create().startCommand(0, 1).get();
			assertTrue(shadowOf(fly).isStoppedBySelf());
		}
		return started;
	}

	private int airplane() {
		return Settings.System.getInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);
	}

	private Boolean lastAirplaneBroadcast() {
		Boolean state = null;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(i.getAction())) {
				// Later broadcasts overwrite earlier ones, and a broadcast without a state extra
				// yields null.
				state = i.hasExtra("state") ? i.getBooleanExtra("state", false) : null;
			}
		}
		return state;
	}

	@Test
	public void startAlarmSwitchesAirplaneModeOn() {
		setTimes();
		scheduled(launch().get());

		// The start receiver passes check=true to FlyChange.
		assertTrue(fire(RepeatingAlarmService.class).getBooleanExtra("check", false));
		assertEquals(1, airplane());
		assertEquals(Boolean.TRUE, lastAirplaneBroadcast());
		assertEquals(app.getString(R.string.t_serv_s), ShadowToast.getTextOfLatestToast());

		// already on: a repeated alarm writes and tells nothing
		shadowOf(app).clearBroadcastIntents();
		ShadowToast.reset();
		fire(RepeatingAlarmService.class);
		assertNull(lastAirplaneBroadcast());
		assertEquals(0, ShadowToast.shownToastCount());

		// schedule off: the receiver starts nothing
		onOff.edit().putBoolean("check", false).commit();
		assertNull(fire(RepeatingAlarmService.class));
	}

	@Test
	public void stopAlarmSwitchesAirplaneModeOff() {
		setTimes();
		scheduled(launch().get());
		// Airplane mode is set on first so that the stop alarm has something to switch off.
		Settings.System.putInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);

		assertFalse(fire(RepeatingAlarmService2.class).getBooleanExtra("check", true));
		assertEquals(0, airplane());
		assertEquals(Boolean.FALSE, lastAirplaneBroadcast());
		assertEquals(app.getString(R.string.t_serv_sp), ShadowToast.getTextOfLatestToast());

		onOff.edit().putBoolean("check", false).commit();
		assertNull(fire(RepeatingAlarmService2.class));
	}
}
