package com.alex.faceswap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import beautycam.image.photo.editor.R;

/**
 * Changes a face of the custom swap: shows the model and the partner, and a tap on either opens
 * the camera to take or pick its new picture. ShowPicActivity (or the picker) then stores it
 * under model_image_path or custom_image_path, as FaceSwapCustomModelActivity.isModelSelecting
 * says, and closes this screen with receiver_finish; FaceSwapCustomResultActivity swaps again.
 */
public class AddingCustomFaceActivity extends AppCompatActivity {
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adding_custom_face);
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, new IntentFilter("receiver_finish"));
        show(R.id.model_img, getIntent().getStringExtra("model_path"), true);
        show(R.id.custom_img, getIntent().getStringExtra("custom_path"), false);
    }

    private void show(int viewId, String path, final boolean model) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;
        ImageView view = (ImageView) findViewById(viewId);
        view.setImageBitmap(BitmapFactory.decodeFile(path, options));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FaceSwapCustomModelActivity.isModelSelecting = model;
                PreferenceManager.getDefaultSharedPreferences(AddingCustomFaceActivity.this).edit().putBoolean("is_select_image_from_custom", true).apply();
                startActivity(new Intent(AddingCustomFaceActivity.this, SimpleCameraActivity.class));
                overridePendingTransition(R.anim.activity_in, 0);
            }
        });
    }

    public void back(View view) {
        finish();
        overridePendingTransition(0, R.anim.activity_out);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
    }
}
