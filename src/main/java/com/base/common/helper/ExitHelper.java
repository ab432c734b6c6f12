/*
 * Closes the activity with no enter animation and activity_out as the leaving animation.
 */
package com.base.common.helper;

import android.app.Activity;

import com.base.common.AppResources;

/** Leaves a tool screen. */
public final class ExitHelper {
    public static void exit(Activity activity) {
        activity.finish();
        activity.overridePendingTransition(0, AppResources.anim.activity_out);
    }
}
