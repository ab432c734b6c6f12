/*
 * Launch screen that picks a tall or normal layout from the screen aspect ratio, wires two click
 * areas, then starts PrivacyActivity and finishes itself within onCreate. The no-prime area opens
 * MainActivity and finishes the splash. The prime area opens PrimeActivity and sets the
 * "splash_to_prime" preference. Any exception thrown while onCreate runs kills the whole process.
 * The back key is swallowed while the splash is showing.
 */
package com.ss.camera;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import beautycam.image.photo.editor.R;

import com.ss.camera.billing.PrimeActivity;
import com.ss.camera.privacy.PrivacyActivity;

/**
 *进入主页之前的闪屏
 */
public class SplashActivity extends AppCompatActivity {


    /**
     * Screen height divided by width, computed once in onCreate.
     */
    public float aspectRatio;
    private RelativeLayout primeLayout;
    private FrameLayout noPrimeLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        try{

            super.onCreate(savedInstanceState);


            float mScreenWidth = getResources().getDisplayMetrics().widthPixels * 1.0f;

            // Multiplying by 1.0f keeps the division in floating point; for example, 1080x2220
            // gives about 2.06, which selects the s8 layout, and 1080x1920 gives about 1.78, which
            // selects the normal one.
            aspectRatio = getResources().getDisplayMetrics().heightPixels * 1.0f / mScreenWidth;


            if(aspectRatio > 1.9)
                this.setContentView(R.layout.activity_splash_s8);
            else
                this.setContentView(R.layout.activity_splash);

            // Both layouts must contain prime_layout and no_prime_layout; if either is missing,
            // setOnClickListener throws a NullPointerException that the catch below turns into a
            // process kill.
            primeLayout = (RelativeLayout) this.findViewById(R.id.prime_layout);
            noPrimeLayout = (FrameLayout) this.findViewById(R.id.no_prime_layout);
            noPrimeLayout.setOnClickListener(new SplashActivity$1(this));
            primeLayout.setOnClickListener(new SplashActivity$2(this));


            PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_prime_month", false);

            // The agreement (first start only; it forwards at once after that) and then MainActivity
            // start at once and the splash finishes, so back never returns to it.
            Intent intent = new Intent(SplashActivity.this, PrivacyActivity.class);
            startActivity(intent);
            finish();

            // finish() only schedules the close, so the window still exists here and its
            // background can be cleared.
            getWindow().setBackgroundDrawable(null);
        }catch (Exception e){

                // Any failure in onCreate, including in super.onCreate or layout inflation, ends
                // the app process instead of leaving a half-built screen.
                android.os.Process.killProcess(android.os.Process.myPid());

        }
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
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for back keeps the user from leaving the splash with the back key; other
        // keys get the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Non-static inner classes, so each one also holds the enclosing activity implicitly, in
     * addition to the explicit activity field.
     */
    final class SplashActivity$1 implements View.OnClickListener {
        final SplashActivity activity;

        SplashActivity$1(SplashActivity splashActivity) {
            activity = splashActivity;
        }

        public final void onClick(View view) {
            this.activity.startActivity(new Intent(activity,MainActivity.class));//重定向至MainActivity
            // Finishing after the start keeps the splash out of the back stack beneath
            // MainActivity.
            activity.finish();
        }
    }

    final class SplashActivity$2 implements View.OnClickListener {
        final SplashActivity activity;

        SplashActivity$2(SplashActivity splashActivity) {
            activity = splashActivity;
        }

        /**
         * Unlike the no-prime listener, this one does not finish the splash, and it records the
         * visit in default shared preferences after starting PrimeActivity.
         */
        public final void onClick(View view) {
            this.activity.startActivity(new Intent(activity,PrimeActivity.class));
            this.activity.overridePendingTransition(R.anim.activity_in,0);
            PreferenceManager.getDefaultSharedPreferences(this.activity).edit().putBoolean("splash_to_prime",true).apply();
        }
    }
}
