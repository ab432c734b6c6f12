/*
 * Shows the save settings page on top of SettingsFragment. Like the other sub-pages, it retitles
 * the shared title bar and makes back pop this page and restore the parent's title bar. Choosing
 * the save location takes one of two paths. With the Storage Access Framework enabled, the
 * activity asks for a document tree. Otherwise a folder dialog opens, and its dismissal hands the
 * chosen path to the activity. Below API 21 the Storage Access Framework option is removed. The
 * resume and pause handlers register and unregister the SharedPreferences listener, which mirrors
 * boolean changes into the matching switches.
 */
package com.ss.camera.settings;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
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
import android.widget.Toast;

import beautycam.image.photo.editor.R;

import com.base.common.toast.ToastUtils;
import com.ss.camera.MainActivity;
import com.ss.camera.UI.BaseDialogFragment;

public final class SaveSettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preference_save);

        // Failures here are swallowed, leaving the title and back button unchanged while onCreate
        // goes on to wire up the preferences.
        try {
            final MainActivity main = (MainActivity) getActivity();
            TextView tv = (TextView) main.findViewById(R.id.title);
            final ImageButton back = (ImageButton) main.findViewById(R.id.back);
            if (tv != null) {
                tv.setText(getResources().getString(R.string.settings_save));
            }
            // Unlike the title, the listener is set only when the back button exists in the
            // activity layout.
            if (back != null) {
                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        try {
                            MainActivity main = (MainActivity) getActivity();
                            FragmentManager fragmentManager = main.getFragmentManager();
                            fragmentManager.popBackStack();
                            // The tag "PREFERENCE_FRAGMENT" finds the parent settings page, which
                            // then takes back the title bar and its back handler.
                            SettingsFragment fragmentPreference = (SettingsFragment) fragmentManager.findFragmentByTag("PREFERENCE_FRAGMENT");
                            fragmentPreference.setupTitleBar();
                        } catch (Exception ignored) {
                        }
                    }
                });
            }
        } catch (Exception ignored) {
        }


        // This instance is captured for the SAF toggle listener below, so the setting is read at
        // click time rather than once here.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        findPreference("preference_save_location").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public final boolean onPreferenceClick(Preference preference) {
                MainActivity activity = (MainActivity) getActivity();
                // The storage helper's SAF flag decides the path: a system tree picker with SAF,
                // or the in-app folder dialog without it. Both paths return true, which marks the
                // click as handled.
                if (activity.appInterface.storageHelper.isUsingSaf()) {
                    activity.requestSafTree(true);
                    return true;
                }
                FolderDialogFragment fragment = new FolderDialogFragment();
                // The dialog reports its result only when dismissed (see
                // FolderDialogFragment.onDismiss), not here.
                fragment.show(getFragmentManager(), "FOLDER_FRAGMENT");
                return true;
            }
        });

        // Picking a document tree needs API 21. On older versions the toggle is removed from the
        // "preference_save" group, so its click listener is never installed.
        if (Build.VERSION.SDK_INT < 21) {
            final Preference preference = findPreference("preference_using_saf");
            PreferenceGroup group = (PreferenceGroup) findPreference("preference_save");
            group.removePreference(preference);
        } else {
            final Preference usingSafPreference = findPreference("preference_using_saf");
            usingSafPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public final boolean onPreferenceClick(Preference preference) {
                    // This check always passes, because the listener is attached only to the
                    // preference with this key.
                    if (usingSafPreference.getKey().equals("preference_using_saf")) {
                        boolean using_saf = prefs.getBoolean("preference_using_saf", false);
                        // A toast and the tree picker appear only when the stored value is now
                        // true. Turning SAF off asks for nothing.
                        if (using_saf) {
                            MainActivity activity = (MainActivity) getActivity();
                            ToastUtils.makeText(activity, R.string.saf_select_save_location, Toast.LENGTH_SHORT).show();
                            activity.requestSafTree(true);
                        }
                    }
                    // Returning false leaves the click unconsumed, so the default preference
                    // handling still runs.
                    return false;
                }
            });
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        TypedArray array = getActivity().getTheme().obtainStyledAttributes(new int[]{android.R.attr.colorBackground});
        int color = array.getColor(0, Color.BLACK);

        getView().setBackgroundColor(color);
        ((ListView) getView().findViewById(android.R.id.list)).setDivider(null);
        ((ListView) getView().findViewById(android.R.id.list)).setOverScrollMode(View.OVER_SCROLL_NEVER);
        ((ListView) getView().findViewById(android.R.id.list)).setVerticalScrollBarEnabled(false);
        array.recycle();

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        pref.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public final void onPause() {
        super.onPause();

        PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // findPreference returns null for keys not on this page. Null fails the instanceof test,
        // so changes made elsewhere are ignored.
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
     * A folder picker dialog built on BaseDialogFragment. Closing it in any way passes its
     * folderPath to the activity.
     */
    public static final class FolderDialogFragment extends BaseDialogFragment {
        @Override
        public final void onDismiss(DialogInterface dialog) {
            MainActivity activity = (MainActivity) getActivity();
            // getActivity is null once the dialog has been detached. In that case the chosen
            // folder is not applied, but the dismissal still finishes.
            if (activity != null)
                activity.setSaveFolder(folderPath);
            super.onDismiss(dialog);
        }
    }
}
