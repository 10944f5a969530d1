/*
 * Builds its screen from the pref resource on creation; the inherited PreferenceActivity stores
 * each change, so no handlers are needed.
 */
package quadavia.flymode;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen opened from Flymode's menu. Its values land in the default SharedPreferences,
 * which Flymode reads again in onResume.
 */
public class PrefActivity extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.layout.pref);
	}
}
