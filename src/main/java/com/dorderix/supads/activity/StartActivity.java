package com.dorderix.supads.activity;

import android.app.Activity;

/**
 * The ad module's entry points: it runs when the user leaves the app.
 */
public class StartActivity {
    /** The user leaves the camera screen with the back key: the app closes. */
    public static void onEventExit(Activity activity) {
        activity.finish();
    }
}
