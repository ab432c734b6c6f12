/*
 * Builds the video settings screen from R.xml.preference_video and prunes it using the fragment
 * arguments: cameraId, the "video_quality" and "video_quality_string" arrays, and the force-4K and
 * stabilization support flags. In onCreate it also retitles MainActivity's title bar and wires its
 * back button, which pops this fragment and asks the SettingsFragment tagged "PREFERENCE_FRAGMENT"
 * to restore its title. Between onResume and onPause it listens for shared preference changes and
 * mirrors boolean values into the matching switch-style preferences.
 */
package com.ss.camera.settings;

import android.app.FragmentManager;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.TwoStatePreference;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import beautycam.image.photo.editor.R;

import com.ss.camera.CameraPrefs;
import com.ss.camera.MainActivity;

public final class VideoSettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Load XML Video Settings
		addPreferencesFromResource(R.xml.preference_video);

		// If the host is not MainActivity or the back button is missing, the exception is
		// swallowed and the title bar is left unchanged.
		try {
			// Change the Title Bar Title
			MainActivity mainActivity = ((MainActivity)getActivity());
			TextView titleHeader = ((TextView)mainActivity.findViewById(R.id.title));
			ImageButton back = ((ImageButton)mainActivity.findViewById(R.id.back));

			if(titleHeader != null) {
				titleHeader.setText(getResources().getString(R.string.settings_video));
			}

			back.setOnClickListener(new View.OnClickListener() {
				public final void onClick(final View pView) {
					try {
						// Popping first returns to the main settings fragment; a missing fragment
						// with that tag throws inside the try and is ignored.
						FragmentManager fragmentManager = ((MainActivity)getActivity()).getFragmentManager();
						fragmentManager.popBackStack();

						SettingsFragment settingsFragment = (SettingsFragment)fragmentManager.findFragmentByTag("PREFERENCE_FRAGMENT");
						settingsFragment.setupTitleBar();
					} catch (Exception ex2){
						// Do nothing
					}
				}
			});
		} catch (Exception ex) {
			// Do nothing
		}

		// Arguments must have been supplied; a null Bundle throws here, outside any try block.
		Bundle args = getArguments();
		final int cameraId = args.getInt("cameraId");

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

		// Update Video Quality Preferences
		final String[] videoQuality = args.getStringArray("video_quality");
		final String[] videoQualityString = args.getStringArray("video_quality_string");

		try {
			if(videoQuality != null && videoQualityString != null) {
				// The two arrays are paired by index, with labels taken from videoQualityString
				// and values from videoQuality. For example, values {"0","1"} with labels
				// {"1080p","720p"} give two entries. A shorter label array throws inside the try
				// and skips this setup.
				CharSequence[] entries = new CharSequence[videoQuality.length];
				CharSequence[] entryValues = new CharSequence[videoQuality.length];
				int count = 0;
				for(int i = 0; i < videoQuality.length; i++) {
					entries[count] = videoQualityString[i];
					entryValues[count] = videoQuality[i];
					count++;
				}

				ListPreference videoPref = (ListPreference)this.findPreference("preference_video_quality");
				videoPref.setEntries(entries);
				videoPref.setEntryValues(entryValues);

				// The value is read and then stored under a per-camera key from CameraPrefs, with
				// "" as the default, before the preference is removed from its category.
				String key = CameraPrefs.getVideoQualityPreferenceKey(cameraId);
				videoPref.setValue(sharedPreferences.getString(key, ""));
				videoPref.setKey(key);
				PreferenceGroup videoCategory = ((PreferenceGroup)this.findPreference("preference_screen_video_settings"));
				videoCategory.removePreference(videoPref);
			} else {
				Preference videoPref = findPreference("preference_video_quality");
				PreferenceGroup videoCategory = ((PreferenceGroup)this.findPreference("preference_screen_video_settings"));
				videoCategory.removePreference(videoPref);
			}
		} catch (Exception ex) {
			// Do nothing
		}

		// Remove Force 4K video preference if needed
		if(!args.getBoolean("supports_force_video_4k") || videoQuality == null || videoQualityString == null) {
			// The 4K option is removed when the device flag is false or either quality array is
			// missing.
			Preference pref = findPreference("preference_force_video_4k");
			PreferenceGroup debugCategory = ((PreferenceGroup)findPreference("preference_category_video_debugging"));
			debugCategory.removePreference(pref);
		}

		// Remove Stabilization preference if needed
		if(!args.getBoolean("supports_video_stabilization")) {
			// The stabilization option is removed from the top-level screen group when the device
			// flag is false.
			Preference pref = findPreference("preference_video_stabilization");
			PreferenceGroup debugCategory = ((PreferenceGroup)findPreference("preference_screen_video_settings"));
			debugCategory.removePreference(pref);
		}

		// Remove the Video Quality preference if it is still present
		PreferenceGroup videoSettingsCategory = ((PreferenceGroup)findPreference("preference_screen_video_settings"));
		// This catches the case where the try block above threw before its removal, looking the
		// preference up by its original key.
		Preference videoPreference = this.findPreference("preference_video_quality");
		if(videoPreference != null) {
			videoSettingsCategory.removePreference(videoPreference);
		}
	}


	@Override
	public final void onResume() {
		super.onResume();


		// Change the Screen Background
		TypedArray typedArray = getActivity().getTheme().obtainStyledAttributes(new int[]{ android.R.attr.colorBackground });
		// Uses the theme's colorBackground, falling back to black when the attribute is missing.
		int backgroundColor = typedArray.getColor(0, Color.BLACK);
		getView().setBackgroundColor(backgroundColor);

		// Remove Divider
		((ListView)getView().findViewById(android.R.id.list)).setDivider(null);

		// Make sure OverScroll is off.
		((ListView)getView().findViewById(android.R.id.list)).setOverScrollMode(View.OVER_SCROLL_NEVER);
		((ListView)getView().findViewById(android.R.id.list)).setVerticalScrollBarEnabled(false);

		// Recycle
		typedArray.recycle();

		// Registered here and unregistered in onPause, so changes are mirrored only while the
		// fragment is resumed.
		PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);
	}


	@Override
	public final void onPause() {
		super.onPause();

		PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
	}


	@Override
	public final void onDestroy() {
		super.onDestroy();
	}

	@Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// A key with no preference on this screen gives null, and the instanceof test then skips
		// it; a missing boolean is read as true.
		Preference pref = this.findPreference(key);

		// Two State preference
		if (pref instanceof TwoStatePreference) {
			((TwoStatePreference)pref).setChecked(sharedPreferences.getBoolean(key, true));
		}
	}


	@Override
	public final boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		// Adds no handling of its own; clicks go to the default PreferenceFragment behaviour.
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}
}
