/*
 * Lists the premium tools, and each button starts either an image picker or a tool screen
 * directly. Picker results come back to onActivityResult, which routes them by request code: 275
 * (multi-select) goes to the collage editor and 279 (single select) to the square-photo editor.
 * Result code 17 with a reselect action reopens a picker. A local broadcast receiver, registered
 * in onCreate and unregistered in onDestroy, closes this screen when a store item or downloaded
 * filter is applied. Leaving by the back button or the back key plays the same exit animation.
 */
package com.ss.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import beautycam.image.photo.editor.R;

import com.base.common.toast.ToastUtils;
import com.mibenex.blurphoto.activity.BlurMainActivity;
import com.mibenex.blurphoto.activity.BlurStartActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.collage.photolib.collage.PuzzleActivity;
import com.calvofen.splash.colorsplash.activity.SplashMainActivity;
import com.calvofen.splash.colorsplash.activity.SplashStartActivity;
import com.brinelin.imageeditlibrary.editimage.FilterShop.FilterEffectShopActivity;
import com.lanbetec.editimagesingleselector.ImageSingleSelectorActivity;
import com.lanbetec.imageselector.ImageSelectorActivity;
import com.picture.squarephoto.SquarePhotoActivity;
import com.pip.opencvglestest.PIPActivity;
import com.ss.camera.billing.PrimeActivity;


/**
 * Lists the prime features and opens the chosen one.
 */
public class ShowPrimeFunctionActivity extends AppCompatActivity {

    private LinearLayout backButton;
    /**
     * Each view is found in onCreate and only used to attach one click listener.
     */
    private TextView collageButton,instagramButton,blurButton,splashButton,pipButton,filterButton,primeButton;
    private ImageView filterImage;

    /**
     * Closes this screen when any of the seven store or filter actions arrives; the action test
     * mirrors the IntentFilter built in onCreate, so the two lists must be kept in step.
     */
    private BroadcastReceiver storeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent!=null){
                String sAction = intent.getAction();
                if(sAction!=null&&(sAction.equals("apply_store_emoji") || sAction.equals("apply_store_face")
                        || sAction.equals("apply_store_glass") || sAction.equals("apply_store_love")
                        || sAction.equals("apply_store_flicker") || sAction.equals("apply_store_star")
                        || sAction.equals("apply_download_filter"))){
                    finish();
                }
            }
        }
    };


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_prime_function);


        // Registering with LocalBroadcastManager means only broadcasts sent through the same
        // in-process manager reach storeReceiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("apply_store_emoji");
        intentFilter.addAction("apply_store_face");
        intentFilter.addAction("apply_store_glass");
        intentFilter.addAction("apply_store_love");
        intentFilter.addAction("apply_store_flicker");
        intentFilter.addAction("apply_store_star");
        intentFilter.addAction("apply_download_filter");
        LocalBroadcastManager.getInstance(ShowPrimeFunctionActivity.this).registerReceiver(storeReceiver, intentFilter);


        backButton = (LinearLayout) this.findViewById(R.id.back_up);
        collageButton = (TextView) this.findViewById(R.id.prime_collage_btn);
        instagramButton = (TextView) this.findViewById(R.id.prime_instagram_btn);
        blurButton = (TextView) this.findViewById(R.id.prime_blur_btn);
        splashButton = (TextView) this.findViewById(R.id.prime_splash_btn);
        pipButton = (TextView) this.findViewById(R.id.prime_pip_btn);
        filterButton = (TextView) this.findViewById(R.id.prime_filter_btn);
        filterImage = (ImageView) this.findViewById(R.id.filter_image);
        primeButton = (TextView) this.findViewById(R.id.prime_btn);

        // Loads the drawable resource as an animated GIF; DiskCacheStrategy.SOURCE caches the
        // original source data rather than resized results.
        Glide.with(this)
                .load(Integer.valueOf(R.drawable.ic_prime_filter))
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(filterImage);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // No enter animation for the screen below; activity_out animates this one leaving,
                // the same as the back-key path in onKeyDown.
                overridePendingTransition(0,R.anim.activity_out);
            }
        });

        collageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 275 comes back to onActivityResult, which passes the whole
                // selected-path list to PuzzleActivity.
                ImageSelectorActivity.start(ShowPrimeFunctionActivity.this, 275);
                overridePendingTransition(R.anim.activity_in,0);

            }
        });

        instagramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Request code 279 comes back to onActivityResult, which passes only the first
                // selected path to SquarePhotoActivity.
                ImageSingleSelectorActivity.start(ShowPrimeFunctionActivity.this, 279);
                overridePendingTransition(R.anim.activity_in,0);

            }
        });

        blurButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShowPrimeFunctionActivity.this,BlurStartActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_in,0);
            }
        });

        splashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShowPrimeFunctionActivity.this,SplashStartActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_in,0);

            }
        });

        pipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picture-in-picture is only offered from KitKat (API 19) on; older devices get a
                // short toast instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                {
                    // Catching Error as well as Exception also absorbs class-loading or linkage
                    // errors from the PIP screen, so a failed launch leaves this screen as it is.
                    try{
                        Intent intent = new Intent(ShowPrimeFunctionActivity.this,PIPActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        overridePendingTransition(R.anim.activity_in,0);

                    }catch (Exception | Error e){
                        // launch failures are ignored
                    }

                }

                else
                {
                    ToastUtils.makeText(ShowPrimeFunctionActivity.this, "Sorry, the device does not support", Toast.LENGTH_SHORT).show();
                }
            }
        });

        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShowPrimeFunctionActivity.this,FilterEffectShopActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_in,0);
                // Both preference flags are written with apply(), which commits asynchronously;
                // they are set in two separate edits after the shop is started.
                PreferenceManager.getDefaultSharedPreferences(ShowPrimeFunctionActivity.this).edit().putBoolean("main_filter_more", true).apply();
                PreferenceManager.getDefaultSharedPreferences(ShowPrimeFunctionActivity.this).edit().putBoolean("is_show_filter_item",true).apply();
            }
        });

        primeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the purchase screen without finishing this one, so back returns here.
                Intent intent = new Intent(ShowPrimeFunctionActivity.this,PrimeActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_in,0);
            }
        });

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
        super.onDestroy();
        if(storeReceiver!=null){
            // Must use the same LocalBroadcastManager instance that registered the receiver in
            // onCreate.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(storeReceiver);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed (returns true) after finishing with the exit animation; all
        // other keys go to the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                overridePendingTransition(0,R.anim.activity_out);

                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Successful results read the "select_result" string list from data; every branch except
        // 275 uses only its first element.
        if(resultCode == RESULT_OK){
            if(requestCode==275) {
                PuzzleActivity.start(ShowPrimeFunctionActivity.this, data.getStringArrayListExtra("select_result"));
                overridePendingTransition(R.anim.activity_in,0);
            }
            else if(requestCode == 279){
                SquarePhotoActivity.start(ShowPrimeFunctionActivity.this, data.getStringArrayListExtra("select_result").get(0),"");
                overridePendingTransition(R.anim.activity_in,0);
            }
            else {
                // Codes 1 and 2 open the blur editor and 3 and 4 the splash editor, each with the
                // first selected path; any other code is ignored.
                switch (requestCode){
                    case 1:
                        BlurMainActivity.start(ShowPrimeFunctionActivity.this, data.getStringArrayListExtra("select_result").get(0));
                        overridePendingTransition(R.anim.activity_in,0);
                        break;
                    case 2:
                        BlurMainActivity.start(ShowPrimeFunctionActivity.this,data.getStringArrayListExtra("select_result").get(0));
                        overridePendingTransition(R.anim.activity_in,0);
                        break;
                    case 3:
                        SplashMainActivity.start(ShowPrimeFunctionActivity.this, data.getStringArrayListExtra("select_result").get(0));
                        overridePendingTransition(R.anim.activity_in,0);
                        break;
                    case 4:
                        SplashMainActivity.start(ShowPrimeFunctionActivity.this,data.getStringArrayListExtra("select_result").get(0));
                        overridePendingTransition(R.anim.activity_in,0);
                        break;
                    default:
                        break;
                }

            }
        }else if(17==resultCode ){
            // Comparing from the constant side means a null action simply fails the test.
            if("reselect_image_Action".equals(data.getAction())){
                if(requestCode==19){
                    //reselect
                    ImageSelectorActivity.start(ShowPrimeFunctionActivity.this, 275);
                    overridePendingTransition(R.anim.activity_in_from_left_to_screen,R.anim.activity_out);
                }
                else if(requestCode==17){
                    //reselect

                    ImageSingleSelectorActivity.start(ShowPrimeFunctionActivity.this, 279);
                    overridePendingTransition(R.anim.activity_in_from_left_to_screen,R.anim.activity_out);
                }
            }
        }

    }

}
