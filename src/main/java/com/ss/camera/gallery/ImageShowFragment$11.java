/*
 * Shows the share panel and slides it up over 350 ms, from one panel height below its place back
 * to its place, behind the same 500 ms tap filter as the close handler.
 */
package com.ss.camera.gallery;

import android.animation.ObjectAnimator;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

public final class ImageShowFragment$11 implements View.OnClickListener   {
    
    final ImageShowFragment fragment;
    
    public ImageShowFragment$11(ImageShowFragment fragment){
        this.fragment = fragment;
        
        
    }
    
    @Override
    public final void onClick(View v)  {
        try {
            if (System.currentTimeMillis() - fragment.lastClickTime > 500) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity());
                boolean isPrimeMonth = prefs.getBoolean("is_prime_month", false);
                // Visibility must be restored first because the close path leaves the panel GONE.
                // A panel that has never been laid out has height 0, so it appears without
                // sliding.
                fragment.shareLayout.setVisibility(View.VISIBLE);
                ObjectAnimator animSlideIn = ObjectAnimator.ofFloat(fragment.shareLayout, "translationY",
                        new float[]{fragment.shareLayout.getHeight(), 0f});
                animSlideIn.setDuration(350);
                animSlideIn.start();
                fragment.lastClickTime = System.currentTimeMillis();
            }
        } catch (Exception ignored) {
        }
    }
    
}
