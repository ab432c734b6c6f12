/*
 * Has no layout of its own: it opens the single picker, forwards the picked path to
 * BlurMainActivity, and finishes whenever a result arrives.
 */
package com.mibenex.blurphoto.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lanbetec.editimagesingleselector.ImageSingleSelectorActivity;

/**
 * The blur tool's start screen: picks a photo, then opens the tool on it.
 */
public class BlurStartActivity extends AppCompatActivity {
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, BlurStartActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only on first creation, so a recreated screen doesn't open a second picker.
        if (savedInstanceState == null) {
            ImageSingleSelectorActivity.startForResult(this, 2);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as backing out of the picker, just closes this screen; the
        // request code isn't checked.
        if (resultCode == RESULT_OK) {
            BlurMainActivity.start(this, data.getStringArrayListExtra("select_result").get(0));
        }
        finish();
    }
}
