package com.ss.camera;

import android.content.SharedPreferences;
import android.view.SurfaceView;

import com.ss.camera.Preview.filter.FilterPreview;
import com.ss.camera.UI.adapter.BeautyAdapter;

/**
 * Listener of the camera screen's beauty-level strip (UiManager.beautyAdapter.listener): a tapped
 * level is shown on the preview and stored under "preference_beauty" ("0" means no beauty).
 */
public class BeautyPanelCallback implements BeautyAdapter.BeautyListener {
    private final MainActivity activity;
    private final SurfaceView surfaceView;
    private final SharedPreferences.Editor editor;

    public BeautyPanelCallback(MainActivity activity, SurfaceView surfaceView, SharedPreferences.Editor editor) {
        this.activity = activity;
        this.surfaceView = surfaceView;
        this.editor = editor;
    }

    @Override
    public void onBeautyClick(String level, int position) {
        if (surfaceView instanceof FilterPreview) {
            ((FilterPreview) surfaceView).setBeauty(level);
        }
        editor.putString("preference_beauty", level);
        editor.apply();
        // the left menu's first item shows whether beauty is on
        if (activity.leftItemKeys != null && !activity.leftItemKeys.isEmpty()) {
            activity.leftItemKeys.set(0, "0".equals(level) ? "beauty" : "beauty_selected");
        }
        // highlights the chosen level
        if (activity.uiManager != null) {
            activity.uiManager.refreshBeautyAdapter();
        }
    }
}
