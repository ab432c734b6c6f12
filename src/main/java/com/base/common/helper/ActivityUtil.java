package com.base.common.helper;

import android.app.Activity;
import android.content.Intent;

import com.ss.camera.MainActivity;

/** Goes to the app's screens. */
public final class ActivityUtil {
    /** Back to the camera screen, closing the screens above it. */
    public static void goMainActivity(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }
}
