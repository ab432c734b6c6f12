/*
 * Shows the interface settings page, which opens on top of SettingsFragment. onCreate loads the
 * preference XML, puts this page's title in the activity's shared title bar and takes over its
 * back button, then removes four entries from the camera settings group so they are not listed.
 * onResume styles the list and starts listening to the default SharedPreferences, and onPause
 * stops listening, so only a resumed page reacts to changes. Pressing back pops this page and asks
 * the parent page, looked up by its tag, to take back the title bar.
 */
package com.ss.camera.settings;

import android.app.FragmentManager;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.TwoStatePreference;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import beautycam.image.photo.editor.R;

import com.ss.camera.MainActivity;

public final class GuiSettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preference_gui);

        // Any exception in this block is swallowed, for example if the activity is not a
        // MainActivity. The title and back button then keep their previous state, and the rest of
        // onCreate still runs.
        try {
            final MainActivity main = (MainActivity) getActivity();
            TextView tv = (TextView) main.findViewById(R.id.title);
            final ImageButton back = (ImageButton) main.findViewById(R.id.back);
            if (tv != null) {
                tv.setText(getResources().getString(R.string.settings_gui));
            }
            // The back button belongs to the activity and is shared with the parent page. This
            // listener replaces the one set by SettingsFragment.setupTitleBar until that method
            // runs again.
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    try {
                        MainActivity main = (MainActivity) getActivity();
                        FragmentManager fragmentManager = main.getFragmentManager();
                        fragmentManager.popBackStack();
                        // The parent page is found by the "PREFERENCE_FRAGMENT" tag. Its
                        // setupTitleBar restores the settings title and makes back close settings
                        // entirely.
                        SettingsFragment fragmentPreference = (SettingsFragment) fragmentManager.findFragmentByTag("PREFERENCE_FRAGMENT");
                        fragmentPreference.setupTitleBar();
                    } catch (Exception ignored) {
                    }
                }
            });
        } catch (Exception ignored) {
        }

        // Each removed key is looked up by name and dropped from this group. Its stored value is
        // left alone; it is only no longer shown.
        PreferenceGroup preferenceScreenSettings = (PreferenceGroup) findPreference("preference_screen_camera_settings");

        Preference pref = findPreference("preference_thumbnail_animation");
        preferenceScreenSettings.removePreference(pref);

        pref = findPreference("preference_show_take_photo");
        preferenceScreenSettings.removePreference(pref);

        pref = findPreference("preference_show_time");
        preferenceScreenSettings.removePreference(pref);

        pref = findPreference("preference_show_battery");
        preferenceScreenSettings.removePreference(pref);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Resolves the theme's window background colour so the page matches the activity. Black is
        // used if the theme does not define it.
        TypedArray array = getActivity().getTheme().obtainStyledAttributes(new int[]{android.R.attr.colorBackground});
        int color = array.getColor(0, Color.BLACK);

        getView().setBackgroundColor(color);
        ((ListView) getView().findViewById(android.R.id.list)).setDivider(null);
        ((ListView) getView().findViewById(android.R.id.list)).setOverScrollMode(View.OVER_SCROLL_NEVER);
        ((ListView) getView().findViewById(android.R.id.list)).setVerticalScrollBarEnabled(false);
        // The TypedArray is recycled only after the colour has been read from it.
        array.recycle();

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // This is paired with the unregister call in onPause, so the listener is held only while
        // the page is resumed.
        pref.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public final void onPause() {
        super.onPause();

        PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Preference pref = findPreference(key);

        if (pref instanceof TwoStatePreference) {
            TwoStatePreference twoPref = (TwoStatePreference) pref;
            // A missing key reads as true. This keeps the on-screen switch in step with changes
            // made outside this page.
            boolean value = sharedPreferences.getBoolean(key, true);
            twoPref.setChecked(value);
        }
    }
}
