package com.base.common;

import android.graphics.drawable.Drawable;

/** One app on the device, as the installed-app scan lists it. */
public class InstalledApp {
    public Drawable icon;
    public String label;
    public String packageName;
}
