package com.image.singleselector.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.image.singleselector.ShowProductionImageActivity;
import com.image.singleselector.entry.Image;
import com.image.singleselector.entry.ImageListHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The favourite photos and videos ("My favorites"), kept in the preferences under a key (null:
 * the app's favourites) so they last across starts.
 */
public final class FavoriteStore {
    public static List<Image> favorites = new ArrayList<>();

    private FavoriteStore() {
    }

    private static String prefKey(String key) {
        return key != null ? key : "favorite_images";
    }

    /** Reads the favourites saved under key. */
    public static void load(Context context, String key) {
        favorites = new ArrayList<>();
        try {
            JSONArray saved = new JSONArray(PreferenceManager.getDefaultSharedPreferences(context).getString(prefKey(key), "[]"));
            for (int i = 0; i < saved.length(); i++) {
                JSONObject item = saved.getJSONObject(i);
                favorites.add(new Image(item.getString("path"), item.getLong("dateAdded"), null, item.getLong("duration")));
            }
        } catch (JSONException ignored) {
        }
    }

    /** Saves the favourites under key. */
    public static void save(Context context, String key) {
        JSONArray saved = new JSONArray();
        try {
            for (Image image : favorites) {
                saved.put(new JSONObject().put("path", image.path).put("dateAdded", image.dateAdded).put("duration", image.duration));
            }
        } catch (JSONException ignored) {
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(prefKey(key), saved.toString()).apply();
    }

    /** Opens the favourites saved under key in the photo viewer, newest first. */
    public static void start(Activity activity, String key) {
        load(activity, key);
        List<Image> images = new ArrayList<>(favorites);
        Collections.sort(images, new Image());
        Collections.reverse(images);
        ArrayList<String> paths = new ArrayList<>();
        for (Image image : images) {
            paths.add(image.path);
        }
        ImageListHolder.setImageList(paths);
        activity.startActivity(new Intent(activity, ShowProductionImageActivity.class)
                .putExtra("select_image_from_where", "select_image_from_favorite").putExtra("favorites_key", key));
    }

    /** Removes the folder (when there is one) once no file is left in it. */
    public static void deleteFolder(Activity activity, String folderPath) {
        if (folderPath != null) {
            String[] left = new File(folderPath).list();
            if (left != null && left.length == 0) {
                new File(folderPath).delete();
            }
        }
    }
}
