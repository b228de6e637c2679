/*
 * Shows the app's preference screen from the preferences XML resource; an exception while loading
 * it is caught, so onCreate still completes.
 */
package com.minevan.lyricsengineer;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.preference.PreferenceFragment;

@SuppressLint("NewApi")
public class SettingsFragment extends PreferenceFragment {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try
		{
			addPreferencesFromResource(R.xml.preferences);
		}
		catch (Exception ex)
		{
			
		}
	}
}
