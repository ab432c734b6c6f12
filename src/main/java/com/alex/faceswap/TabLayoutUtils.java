/*
 * Sets each tab to width 0 and weight 1 inside the tab layout's first child, so the tabs split the
 * strip's width equally.
 */
package com.alex.faceswap;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/** Tab layout helpers. */
public class TabLayoutUtils {
    /** Shares the tab layout's width out evenly between its tabs. */
    public static void adjustTabLayoutWidth(TabLayout tabLayout) {
        // The casts require that first child to be a ViewGroup whose tabs carry LinearLayout
        // params.
        ViewGroup strip = (ViewGroup) tabLayout.getChildAt(0);
        for (int i = 0; i < strip.getChildCount(); i++) {
            View tab = strip.getChildAt(i);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tab.getLayoutParams();
            params.width = 0;
            params.weight = 1;
            tab.setLayoutParams(params);
        }
    }
}
