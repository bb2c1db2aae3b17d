package com.velmefen.scorefastfree;

import android.app.Activity;
import android.os.Bundle;

/**
 * Edits the app's settings in the default SharedPreferences. Callers start it with request code 1
 * and then read the settings again with SettingsLoader.loadPreferences.
 */
public class PreferencesActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		throw new UnsupportedOperationException("gap");
	}
}
