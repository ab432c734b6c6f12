package com.picture.squarephoto;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

/**
 * The square photo tool (placeholder: its screen is written with the tool).
 */
public class SquarePhotoActivity extends AppCompatActivity {
    /** Opens the photo at path on a square canvas. */
    public static void start(Activity activity, String path, String out) {
        activity.startActivity(new Intent(activity, SquarePhotoActivity.class));
    }
}
