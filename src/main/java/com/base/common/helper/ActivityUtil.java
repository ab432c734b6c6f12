package com.base.common.helper;

import android.app.Activity;
import android.content.Intent;

import com.ss.camera.MainActivity;

public class ActivityUtil {

    /** Brings the camera screen back to the front, closing the screens above it. */
    public static void goMainActivity(Activity activity) {
        activity.startActivity(new Intent(activity, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }
}
