package com.evtelin.mantra;

import android.os.Bundle;
import android.preference.PreferenceActivity;

// The preferences the app reads from the default SharedPreferences: prefselectvolume,
// prefrefreshtiming, prefmapdisplay, prefnotisound and keyringtone.
public class UserSettings extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}
}
