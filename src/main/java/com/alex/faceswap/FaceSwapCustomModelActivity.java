/*
 * Runs a two-step picker for a custom swap: the user chooses a template face, then a partner face,
 * each from the camera. The static isModelSelecting flag tells ShowPicActivity which preference
 * key to write. onResume reads those keys back to move from step 1 to step 2. When both paths are
 * present, it launches FaceSwapCustomResultActivity with them and resets to step 1. The static
 * canFinish decides whether a local "receiver_finish" broadcast closes this screen.
 */
package com.alex.faceswap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import beautycam.image.photo.editor.R;

public class FaceSwapCustomModelActivity extends AppCompatActivity {
    /**
     * Static so ShowPicActivity can read it: true while the next picture is the template, false
     * while it is the partner.
     */
    public static boolean isModelSelecting = true;
    /**
     * ShowPicActivity clears this before it broadcasts, so its own broadcast leaves this screen
     * open; it is set again after the result screen is launched.
     */
    public static boolean canFinish = true;
    private ImageView modelImageView ;
    private ImageView customImageView ;
    private TextView tipText;
    private TextView selectImageText;


    /**
     * broadcast receiver
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // canFinish is cleared before finishing, so a repeated broadcast is ignored.
            if (intent != null && intent.getAction().equals("receiver_finish") && canFinish) {
                canFinish = false;
                FaceSwapCustomModelActivity.this.finish();
                FaceSwapCustomModelActivity.this.overridePendingTransition(0, R.anim.activity_out);
            }
        }
    };


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faceswap_custom_model);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("receiver_finish");
        android.support.v4.content.LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, intentFilter);

        modelImageView = (ImageView) findViewById(R.id.model_img);
        customImageView = (ImageView) findViewById(R.id.custom_img);
        tipText = (TextView) findViewById(R.id.tip_text);
        selectImageText = (TextView) findViewById(R.id.select_img);
        selectImageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks the next camera shot as belonging to this screen, so ShowPicActivity
                // stores its path instead of opening the preset result.
                PreferenceManager.getDefaultSharedPreferences(FaceSwapCustomModelActivity.this).edit().putBoolean("is_select_image_from_custom", true).apply();
                Intent intent = new Intent(FaceSwapCustomModelActivity.this, SimpleCameraActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                FaceSwapCustomModelActivity.this.startActivity(intent);
                FaceSwapCustomModelActivity.this.overridePendingTransition(R.anim.activity_in, 0);
            }
        });

    }

    public void back(View view) {
        finish();
        overridePendingTransition(0, R.anim.activity_out);
    }
    @Override
    public void onResume() {
        super.onResume();
        // In the template step, a saved template path shows a thumbnail and moves on to the
        // partner step. The method then returns, so a template alone never starts the result.
        if (isModelSelecting) {
            String modelImagePath = PreferenceManager.getDefaultSharedPreferences(this).getString("model_image_path", null);
            if (modelImagePath != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A sample size of 8 decodes at one eighth of the width and height, which is 1/64
                // of the pixels, for a thumbnail.
                options.inSampleSize = 8;
                Bitmap bitmap = BitmapFactory.decodeFile(modelImagePath, options);
                modelImageView.setImageBitmap(bitmap);
                tipText.setText("2. Select morphing partner");
                isModelSelecting = false;
            }
            return;
        } else {
            String customImagePath = PreferenceManager.getDefaultSharedPreferences(this).getString("custom_image_path", null);
            if(customImagePath != null){
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 8;
                Bitmap bitmap = BitmapFactory.decodeFile(customImagePath, options);
                customImageView.setImageBitmap(bitmap);
            }
        }
        // Reached only in the partner step, whether or not a partner path was saved.
        String modelImagePath = PreferenceManager.getDefaultSharedPreferences(this).getString("model_image_path", null);
        String customImagePath = PreferenceManager.getDefaultSharedPreferences(this).getString("custom_image_path", null);
        if (modelImagePath != null && customImagePath != null) {
                Intent intent = new Intent(this,FaceSwapCustomResultActivity.class);
                intent.putExtra("model_path", modelImagePath);
                intent.putExtra("custom_path", customImagePath);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_in, 0);
                // Re-enabled after the launch, so a later broadcast can close this screen.
                canFinish = true;
        }
        // Both paths and the step are reset on every partner-step resume, even when nothing was
        // launched. Coming back without a partner therefore restarts from the template.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("model_image_path", null).apply();
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("custom_image_path", null).apply();
        isModelSelecting = true;
        modelImageView.setImageResource(R.drawable.face_swap_custom_icon);
        customImageView.setImageResource(R.drawable.face_swap_custom_icon);
        tipText.setText("1. Select a face template");
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (finishReceiver != null) {
            android.support.v4.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen with the same exit animation as the back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, R.anim.activity_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
