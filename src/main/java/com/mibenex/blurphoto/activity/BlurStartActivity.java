package com.mibenex.blurphoto.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

/**
 * The blur tool's start screen.
 */
public class BlurStartActivity extends AppCompatActivity {
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, BlurStartActivity.class));
    }
}
