package com.lorrovan.findmyplaceslight;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Lets the user choose the distance units that MapActivity reads from the pref_measure preference.
 */
public class SettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
