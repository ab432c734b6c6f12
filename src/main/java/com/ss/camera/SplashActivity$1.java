package com.ss.camera;

import android.content.Intent;
import android.view.View;

final class SplashActivity$1 implements View.OnClickListener {
    final SplashActivity activity;

    SplashActivity$1(SplashActivity splashActivity) {
        activity = splashActivity;
    }

    /**
     * Finishing the splash keeps it off the back stack.
     */
    public final void onClick(View view) {
        this.activity.startActivity(new Intent(activity,MainActivity.class));//重定向至MainActivity
        activity.finish();
    }
}
