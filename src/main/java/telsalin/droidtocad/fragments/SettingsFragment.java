/*
 * Shows the preference screen from R.xml.preferences and sets the action bar title to "Settings"
 * each time the fragment resumes.
 */
package telsalin.droidtocad.fragments;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import telsalin.droidtocad.R;

/**
 * Every setting the app reads, stored in the default shared preferences.
 */
public class SettingsFragment extends PreferenceFragment {

	public static SettingsFragment newInstance(int num) {
		SettingsFragment f = new SettingsFragment();
		Bundle args = new Bundle();
		// Kept in the arguments bundle, which Android restores when it re-creates the fragment.
		args.putInt("num", num);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}

	@Override
	public void onResume() {
		// Set on every resume, so the title comes back when returning to this fragment.
		this.getActivity().getActionBar().setTitle("Settings");
		super.onResume();
	}
}
