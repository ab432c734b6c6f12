/*
 * Shows the top-level settings menu. Each category entry opens a sub-page, and a rate entry opens
 * a rating dialog. onCreate loads the menu XML and claims the shared title bar. Each listener then
 * logs two analytics events, builds the matching sub-page with this fragment's arguments, and adds
 * it to the prefs_container on the back stack, leaving this fragment underneath. Sub-pages reach
 * this fragment through the tag "PREFERENCE_FRAGMENT" and call setupTitleBar when they close, so
 * the title and back behaviour revert to this menu. Back from this menu pops settings, hides the
 * title bar and tells the activity to reset its controls.
 */
package com.ss.camera.settings;

import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.TwoStatePreference;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import beautycam.image.photo.editor.R;

import com.base.common.UI.RateStar.RateStarDialog;
import com.ss.camera.EventTracker;
import com.ss.camera.MainActivity;
import com.ss.camera.state.CameraFlags;

public final class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        // The same arguments bundle is passed to every sub-page. They all share one instance
        // rather than receiving copies made here.
        final Bundle arguments = getArguments();

        // This must run before any sub-page opens, because sub-pages replace the back listener it
        // installs and rely on calling it again.
        setupTitleBar();

        findPreference("preference_camera").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public final boolean onPreferenceClick(Preference preference) {
                // Two events carry the same value, one under a settings-click name and one under a
                // main-click name, so both counters go up for every tap.
                EventTracker.trackEvent(getActivity(), "setting_click_para", "camera");
                EventTracker.trackEvent(getActivity(), "main_click_setting_para", "camera");
                CameraSettingsFragment cameraSettingsFragment = new CameraSettingsFragment();
                cameraSettingsFragment.setArguments(arguments);
                // add keeps this menu attached beneath the sub-page, so popping the back stack
                // returns to it and the tag lookup by sub-pages can still find it.
                // commitAllowingStateLoss lets the transaction commit even after state has been
                // saved, at the risk of losing it on restore.
                getActivity().getFragmentManager().beginTransaction().add(R.id.prefs_container, cameraSettingsFragment, "PREFERENCE_FRAGMENT_CAMERA").addToBackStack(null).commitAllowingStateLoss();
                // Returning false leaves the click to the default handling as well; every category
                // listener here does the same.
                return false;
            }
        });

        findPreference("preference_gui").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public final boolean onPreferenceClick(Preference preference) {
                EventTracker.trackEvent(getActivity(), "setting_click_para", "gui");
                EventTracker.trackEvent(getActivity(), "main_click_setting_para", "gui");
                GuiSettingsFragment guiFragment = new GuiSettingsFragment();
                guiFragment.setArguments(arguments);
                // The same pattern as the camera entry, with the interface page tagged
                // "PREFERENCE_FRAGMENT_GUI".
                getActivity().getFragmentManager().beginTransaction().add(R.id.prefs_container, guiFragment, "PREFERENCE_FRAGMENT_GUI").addToBackStack(null).commitAllowingStateLoss();
                return false;
            }
        });

        findPreference("preference_photo").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public final boolean onPreferenceClick(Preference preference) {
                EventTracker.trackEvent(getActivity(), "setting_click_para", "photo");
                EventTracker.trackEvent(getActivity(), "main_click_setting_para", "photo");
                PhotoSettingsFragment photoFragment = new PhotoSettingsFragment();
                photoFragment.setArguments(arguments);
                // The same pattern, opening the photo page under its own tag.
                getActivity().getFragmentManager().beginTransaction().add(R.id.prefs_container, photoFragment, "PREFERENCE_FRAGMENT_PHOTO").addToBackStack(null).commitAllowingStateLoss();
                return false;
            }
        });

        findPreference("preference_video").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public final boolean onPreferenceClick(Preference preference) {
                EventTracker.trackEvent(getActivity(), "setting_click_para", "video");
                EventTracker.trackEvent(getActivity(), "main_click_setting_para", "video");
                VideoSettingsFragment videoFragment = new VideoSettingsFragment();
                videoFragment.setArguments(arguments);
                // The same pattern, opening the video page under its own tag.
                getActivity().getFragmentManager().beginTransaction().add(R.id.prefs_container, videoFragment, "PREFERENCE_FRAGMENT_VIDEO").addToBackStack(null).commitAllowingStateLoss();
                return false;
            }
        });

        findPreference("preference_save").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public final boolean onPreferenceClick(Preference preference) {
                EventTracker.trackEvent(getActivity(), "setting_click_para", "save");
                EventTracker.trackEvent(getActivity(), "main_click_setting_para", "save");
                SaveSettingsFragment saveFragment = new SaveSettingsFragment();
                saveFragment.setArguments(arguments);
                // The same pattern, opening SaveSettingsFragment. Its back button pops it and
                // calls setupTitleBar here.
                getActivity().getFragmentManager().beginTransaction().add(R.id.prefs_container, saveFragment, "PREFERENCE_FRAGMENT_SAVE").addToBackStack(null).commitAllowingStateLoss();
                return false;
            }
        });

        findPreference("preference_about").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public final boolean onPreferenceClick(Preference preference) {
                EventTracker.trackEvent(getActivity(), "setting_click_para", "about");
                EventTracker.trackEvent(getActivity(), "main_click_setting_para", "about");
                AboutSettingsFragment aboutFragment = new AboutSettingsFragment();
                aboutFragment.setArguments(arguments);
                // The same pattern, opening the about page under its own tag.
                getActivity().getFragmentManager().beginTransaction().add(R.id.prefs_container, aboutFragment, "PREFERENCE_FRAGMENT_ABOUT").addToBackStack(null).commitAllowingStateLoss();
                return false;
            }
        });

        findPreference("preference_rate").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public final boolean onPreferenceClick(Preference preference) {
                EventTracker.trackEvent(getActivity(), "setting_click_para", "rate");
                EventTracker.trackEvent(getActivity(), "main_click_setting_para", "rate");
                // The static dontAskAgain flag is set before the dialog is shown, so a rating
                // started from settings also marks the prompt as not to be asked again.
                RateStarDialog.dontAskAgain = true;
                RateStarDialog.show(getActivity());
                return false;
            }
        });
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Resolves the theme background colour, with black as the fallback. The array is recycled
        // once the list has been styled.
        TypedArray array = getActivity().getTheme().obtainStyledAttributes(new int[]{android.R.attr.colorBackground});
        int color = array.getColor(0, Color.BLACK);

        getView().setBackgroundColor(color);
        ((ListView) getView().findViewById(android.R.id.list)).setDivider(null);
        ((ListView) getView().findViewById(android.R.id.list)).setOverScrollMode(View.OVER_SCROLL_NEVER);
        ((ListView) getView().findViewById(android.R.id.list)).setVerticalScrollBarEnabled(false);
        array.recycle();

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The listener is registered here and removed in onPause, so it runs only while this menu
        // is resumed. Sub-pages are added on top without pausing it, so it can still receive
        // changes made on them.
        pref.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public final void onPause() {
        super.onPause();

        PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only keys shown on this menu match. Other keys give null and are skipped by the
        // instanceof test.
        Preference pref = findPreference(key);

        if (pref instanceof TwoStatePreference) {
            TwoStatePreference twoPref = (TwoStatePreference) pref;
            // A missing key reads as true.
            boolean value = sharedPreferences.getBoolean(key, true);
            twoPref.setChecked(value);
        }
    }

    @Override
    public final boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    /**
     * Makes the title bar visible, shows the settings title and sets a back listener that closes
     * settings. It is called from onCreate and again by each sub-page after it pops itself. Any of
     * the three views may be missing from the activity's layout, and each is handled only if it is
     * found.
     */
    public final void setupTitleBar() {
        final MainActivity activity = (MainActivity) getActivity();
        final View titleBar = activity.findViewById(R.id.title_bar);
        final TextView tv = (TextView) activity.findViewById(R.id.title);
        final ImageButton back = (ImageButton) activity.findViewById(R.id.back);
        if (titleBar != null) {
            titleBar.setVisibility(View.VISIBLE);
        }
        if (tv != null) {
            tv.setText(getResources().getString(R.string.settings));
        }
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Both arguments are the same literal, so this test always passes and the
                    // reset flag is cleared every time settings close.
                    if (TextUtils.equals("beautycam.image.photo.editor", "beautycam.image.photo.editor")) {
                        CameraFlags.resetRequired = false;
                    }

                    // Pops this menu off the back stack, then hides the title bar that
                    // setupTitleBar made visible. It then lets the activity restore its camera
                    // controls.
                    activity.getFragmentManager().popBackStack();

                    titleBar.setVisibility(View.GONE);

                    activity.resetControls();
                }
            });
        }
    }
}
