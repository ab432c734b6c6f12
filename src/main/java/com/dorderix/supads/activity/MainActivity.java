package com.dorderix.supads.activity;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

/**
 * The ad module's hooks into the app's screens.
 */
public class MainActivity {
    /** Called when the camera screen starts; the ad module shows nothing here. */
    public static void onMainLaunch(Activity activity) {
    }

    /** The activity a view lives in, or null. */
    public static Activity getActivityFromView(View view) {
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
