package com.ss.camera;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import beautycam.image.photo.editor.R;

import com.ss.camera.billing.PrimeActivity;

final class SplashActivity$2 implements View.OnClickListener {
    final SplashActivity activity;

    SplashActivity$2(SplashActivity splashActivity) {
        activity = splashActivity;
    }

    /**
     * Opens PrimeActivity without finishing the splash. It also records under "splash_to_prime"
     * that the prime screen was reached from the splash.
     */
    public final void onClick(View view) {
        this.activity.startActivity(new Intent(activity,PrimeActivity.class));
        this.activity.overridePendingTransition(R.anim.activity_in,0);
        PreferenceManager.getDefaultSharedPreferences(this.activity).edit().putBoolean("splash_to_prime",true).apply();
    }
}
