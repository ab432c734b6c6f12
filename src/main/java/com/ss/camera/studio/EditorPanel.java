package com.ss.camera.studio;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * The camera screen's gallery page.
 */
public class EditorPanel extends Fragment {
    public View subMenu;
}
