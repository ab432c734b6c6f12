package com.ss.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * History of the folders photos were saved to, most recent last, kept in the default
 * SharedPreferences under a key: "KEY_size" holds the count and "KEY_0" … the folders.
 */
public class SaveHistory {
    private static final int MAX_SIZE = 6;

    private final Context context;
    private final String key;
    /** The folders, oldest first; the last one is the folder in use. */
    public final List<String> locations = new ArrayList<>();

    /** Reads the history stored under key, then records initial (the folder in use) as the latest. */
    public SaveHistory(Context context, String key, String initial) {
        this.context = context;
        this.key = key;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        int size = preferences.getInt(key + "_size", 0);
        for (int i = 0; i < size; i++) {
            String folder = preferences.getString(key + "_" + i, null);
            if (folder != null) {
                locations.add(folder);
            }
        }
        addFolder(initial, false);
    }

    /**
     * Makes folder the latest entry (an older copy is dropped, at most six are kept) and stores
     * the history. With updateIcon the camera screen's gallery button is refreshed too.
     */
    public void addFolder(String folder, boolean updateIcon) {
        if (folder == null) {
            return;
        }
        while (locations.remove(folder)) {
        }
        locations.add(folder);
        while (locations.size() > MAX_SIZE) {
            locations.remove(0);
        }
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(key + "_size", locations.size());
        for (int i = 0; i < locations.size(); i++) {
            editor.putString(key + "_" + i, locations.get(i));
        }
        editor.apply();
        if (updateIcon && context instanceof MainActivity) {
            ((MainActivity) context).updateGalleryIcon();
        }
    }

    /** The folder at index, 0 being the oldest. */
    public String get(int index) {
        return locations.get(index);
    }
}
