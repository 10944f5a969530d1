/*
 * Static helpers around Settings.System.AIRPLANE_MODE_RADIOS, the comma-separated list of radios
 * that go off when airplane mode turns on. Each setter overwrites the whole list with a fixed
 * value.
 */
package quadavia.flymode;

import android.content.Context;
import android.provider.Settings;

public final class MyWifiManager {

	/**
	 * Leaves wifi out of the list, so Wi-Fi stays usable in airplane mode while cellular and
	 * Bluetooth go off.
	 */
	public static void WifiNotOFF(Context context) {
		Settings.System.putString(context.getContentResolver(),
				Settings.System.AIRPLANE_MODE_RADIOS, "cell,bluetooth");
	}

	public static void BluetoothNotOFF(Context context) {
		Settings.System.putString(context.getContentResolver(),
				Settings.System.AIRPLANE_MODE_RADIOS, "cell,wifi");
	}

	public static void AllNotOFF(Context context) {
		Settings.System.putString(context.getContentResolver(),
				Settings.System.AIRPLANE_MODE_RADIOS, "cell");
	}

	public static void AllON(Context context) {
		Settings.System.putString(context.getContentResolver(),
				Settings.System.AIRPLANE_MODE_RADIOS, "cell,wifi,bluetooth");
	}

	public static String getAirplaneString(Context context) {
		// Returns null when the setting has never been written.
		return Settings.System.getString(context.getContentResolver(),
				Settings.System.AIRPLANE_MODE_RADIOS);
	}
}
