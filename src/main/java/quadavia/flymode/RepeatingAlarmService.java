/*
 * Receiver for the daily switch-on alarm. If "check" in MyPrefsFile is still true, it starts
 * FlyChange with a request to turn airplane mode on. Otherwise it only logs, so a leftover alarm
 * changes nothing.
 */
package quadavia.flymode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class RepeatingAlarmService extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences on_off = context.getSharedPreferences(
				Flymode.PREFS_NAME, Context.MODE_PRIVATE);
		boolean mode = on_off.getBoolean("check", false);
		Intent iii = new Intent(context, FlyChange.class);
		// проверка
		if (mode) {
			Log.v(this.getClass().getName(), "Mode on");
			iii.putExtra("check", true);
			context.startService(iii);
		} else {
			Log.v(this.getClass().getName(), "Mode off");
		}

	}

}
