/*
 * Receiver for the daily switch-off alarm. While "check" in MyPrefsFile is true, it starts
 * FlyChange with check false to turn airplane mode off. Otherwise it only logs.
 */
package quadavia.flymode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class RepeatingAlarmService2 extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		SharedPreferences on_off = context.getSharedPreferences(
				Flymode.PREFS_NAME, Context.MODE_PRIVATE);
		boolean mode = on_off.getBoolean("check", false);
		Intent iii = new Intent(context, FlyChange.class);
		if (mode) {
			Log.v(this.getClass().getName(), "Mode on");
			iii.putExtra("check", false);
			context.startService(iii);
		} else {
			Log.v(this.getClass().getName(), "Mode off");
		}

	}
}
