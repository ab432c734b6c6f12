package com.ss.camera.studio;

import android.support.v4.app.Fragment;

import com.ss.camera.MainActivity;

/**
 * The camera screen's home page with its tools.
 */
public class EditorHome extends Fragment {
    public MainActivity activity;
    public int toolType;

    public void openTool(int type) {
    }
}
