/*
 * Switches airplane mode to the state named by the boolean "check" extra, then stops. It reads the
 * current AIRPLANE_MODE_ON system setting. Only when the state differs does it write the new value
 * and broadcast ACTION_AIRPLANE_MODE_CHANGED, so a repeated request does nothing.
 */
package quadavia.flymode;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

public class FlyChange extends Service {
	Long s_time, sp_time;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onStart(Intent intent, int startid) {
		Log.v(this.getClass().getName(), "ChangeMode(..)");
		// A missing extra counts as true, which is a request to turn airplane mode on.
		boolean check = intent.getBooleanExtra("check", true);
		boolean isEnabled = false;
		if (Settings.System.getInt(getApplicationContext().getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, 0) == 1) {
			isEnabled = true;
		}

		if (check) {
			if (!isEnabled) {
				Toast.makeText(getApplicationContext(), R.string.t_serv_s,
						Toast.LENGTH_LONG).show();
				Settings.System.putInt(getApplicationContext()
						.getContentResolver(), Settings.System.AIRPLANE_MODE_ON,
						1);
				Intent ii = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
				ii.putExtra("state", true);
				sendBroadcast(ii);
			}
		} else {
			if (isEnabled) {
				Toast.makeText(getApplicationContext(), R.string.t_serv_sp,
						Toast.LENGTH_LONG).show();
				Settings.System.putInt(getApplicationContext()
						.getContentResolver(), Settings.System.AIRPLANE_MODE_ON,
						0);
				Intent ii = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
				ii.putExtra("state", false);
				sendBroadcast(ii);
			}
		}
		// Runs after every start, whether or not the state changed, so each alarm leaves no
		// service running.
		this.stopSelf(); // останавливаем сервис
	}

}
