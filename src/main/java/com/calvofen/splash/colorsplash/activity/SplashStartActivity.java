/*
 * Opens the single-image picker straight away. On its result, it hands the first chosen path to
 * the splash screen, then closes itself.
 */
package com.calvofen.splash.colorsplash.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lanbetec.editimagesingleselector.ImageSingleSelectorActivity;

/**
 * The colour splash tool's start screen: picks a photo, then opens the tool on it.
 */
public class SplashStartActivity extends AppCompatActivity {
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, SplashStartActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped on recreation, so a restored screen does not open the picker a second time.
        if (savedInstanceState == null) {
            ImageSingleSelectorActivity.startForResult(this, 4);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code is accepted; only RESULT_OK goes on to the splash screen.
        if (resultCode == RESULT_OK) {
            SplashMainActivity.start(this, data.getStringArrayListExtra("select_result").get(0));
        }
        // Finishes on cancel too, so this screen never stays open on its own.
        finish();
    }
}
