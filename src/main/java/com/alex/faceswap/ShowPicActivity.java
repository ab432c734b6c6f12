/*
 * Previews the photo at IMG_PATH and lets the user keep it or discard it. In the preset flow,
 * confirming opens FaceSwapResultActivity and passes the template choice through. In the custom
 * flow, confirming moves the file aside and stores its path under the key for the current custom
 * step. It then broadcasts "receiver_finish", so screens listening for it close, except the custom
 * picker, which has been told to stay. Discarding or pressing back deletes the file.
 */
package com.alex.faceswap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import beautycam.image.photo.editor.R;

import java.io.File;

public class ShowPicActivity extends AppCompatActivity {

    private ImageView imageView ;
    private int picWidth;
    private int picHeight;
    private int choosed_type;
    private int tabFragment;
    private String img_path ;
    private Bitmap bitmap;

    /**
     * broadcast receiver
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action != null && action.equals("receiver_finish")) {
                    ShowPicActivity.this.finish();
                    ShowPicActivity.this.overridePendingTransition(0, R.anim.activity_out);
                }
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_pic);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("receiver_finish");
        android.support.v4.content.LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, intentFilter);

        // When the extras are missing, choosed_type defaults to 1 and tabfragment to 3; both pass
        // unchanged to the result screen.
        choosed_type = getIntent().getIntExtra("choosed_type", 1);
        tabFragment = getIntent().getIntExtra("tabfragment", 3);
        // A missing PIC_WIDTH gives 0, which makes the view 0 by 0 below.
        picWidth = getIntent().getIntExtra("PIC_WIDTH", 0);
        picHeight = getIntent().getIntExtra("PIC_HEIGHT", 0);
        imageView = (ImageView)findViewById(R.id.img);
        img_path = getIntent().getStringExtra("IMG_PATH");
        bitmap = BitmapFactory.decodeFile(img_path);
        imageView.setImageURI(Uri.parse(getIntent().getStringExtra("IMG_PATH")));
        // The height is 4/3 of the width, with integer division first: 1080 gives 360*4 = 1440,
        // and 1000 gives 333*4 = 1332.
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(picWidth, picWidth / 3 * 4));

        getWindow().setBackgroundDrawable(null);
    }




    public void confirm(View view) {
        // Set by FaceSwapCustomModelActivity just before it opens the camera.
        boolean isFromCustom = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_select_image_from_custom", false);
        if (isFromCustom){
            // The next shot overwrites temp.jpg, so the custom swap keeps this one in a file of
            // its own in the app's Pictures folder, where its result screen deletes its shots.
            File own = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), System.currentTimeMillis() + ".jpg");
            // If the rename fails, img_path keeps the original path.
            if (new File(img_path).renameTo(own)) {
                img_path = own.getPath();
            }
            // Read before the broadcast: true stores the template path, false the partner path,
            // matching the picker's current step.
            if (FaceSwapCustomModelActivity.isModelSelecting) {
                PreferenceManager.getDefaultSharedPreferences(this).edit().putString("model_image_path", img_path).apply();
            }
            else {
                PreferenceManager.getDefaultSharedPreferences(this).edit().putString("custom_image_path", img_path).apply();
            }
            // Cleared before broadcasting, so the custom picker ignores this broadcast and stays
            // open to read the stored path in its onResume.
            FaceSwapCustomModelActivity.canFinish = false;
            FaceSwapCustomResultActivity.finishing = false;
            android.support.v4.content.LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("receiver_finish"));
            finish();
            overridePendingTransition(0, R.anim.activity_out);
            // The flag is reset, so the next shot goes to the preset flow unless the picker sets
            // it again.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("is_select_image_from_custom", false).apply();
            return;
        }
        Intent intent = new Intent(this, FaceSwapResultActivity.class);
        intent.putExtra("IMG_PATH",img_path);
        intent.putExtra("img_coming_from", 1);
        intent.putExtra("choosed_type", choosed_type);
        intent.putExtra("tabfragment", tabFragment);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_in, 0);
        // Finishing after the start means back from the result screen does not return to this
        // preview.
        finish();
    }

    public void refuse(View view) {
        // A rejected shot's file is deleted before closing.
        if(img_path != null)
            com.blankj.utilcode.util.FileUtils.deleteFile(img_path);
        finish();
        overridePendingTransition(0, R.anim.activity_out);
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        // The decoded bitmap is recycled before the activity is torn down.
        com.image.common.util.BitmapUtils.recycle(bitmap);
        super.onDestroy();
        if (finishReceiver != null) {
            android.support.v4.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back discards the photo, just as refuse does.
            if(img_path != null)
                com.blankj.utilcode.util.FileUtils.deleteFile(img_path);
            finish();
            overridePendingTransition(0, R.anim.activity_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }



}
