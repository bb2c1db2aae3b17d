package com.velmefen.scorefastfree;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;

import unnamed.Settings;

/**
 * Edits the app's settings in the default SharedPreferences. Callers start it with request code 1
 * and then read the settings again with SettingsLoader.loadPreferences.
 */
public class PreferencesActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.menu_settings);
		// The preferences must be added before findPreference, which otherwise finds nothing. The
		// casts need both keys to be check boxes in R.xml.preferences.
		addPreferencesFromResource(R.xml.preferences);
		// These two defaults depend on the screen's size, so they come from the values that
		// SettingsLoader last loaded rather than from the preference screen.
		((CheckBoxPreference) findPreference(getString(R.string.preference_key_display_option_text))).setChecked(Settings.displayOptionText);
		((CheckBoxPreference) findPreference(getString(R.string.preference_key_display_options_one_row))).setChecked(Settings.displayOptionsOneRow);
	}
}
