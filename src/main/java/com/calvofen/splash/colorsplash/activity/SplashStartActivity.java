package com.calvofen.splash.colorsplash.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

/**
 * The colour splash tool's start screen.
 */
public class SplashStartActivity extends AppCompatActivity {
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, SplashStartActivity.class));
    }
}
