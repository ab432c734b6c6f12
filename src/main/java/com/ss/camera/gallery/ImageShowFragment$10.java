/*
 * Slides the share panel down by its own height over 350 ms and hides it once the slide ends. Taps
 * that come within 500 ms of the fragment's last accepted tap are ignored.
 */
package com.ss.camera.gallery;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

public final class ImageShowFragment$10 implements View.OnClickListener   {
    
    final ImageShowFragment fragment;
    
    public ImageShowFragment$10(ImageShowFragment fragment){
        this.fragment = fragment;
        
        
    }
    
    @Override
    public final void onClick(View v)  {
        try {
            // lastClickTime is shared with the fragment's other handlers, so a tap here is dropped
            // if any of them accepted a tap less than 500 ms ago.
            if (System.currentTimeMillis() - fragment.lastClickTime > 500) {
                // The panel moves from its laid-out place to getHeight() below it; a 240 px panel
                // ends 240 px lower.
                ObjectAnimator animSlideOut = ObjectAnimator.ofFloat(fragment.shareLayout, "translationY",
                        new float[]{0f, fragment.shareLayout.getHeight()});
                animSlideOut.setDuration(350);
                animSlideOut.start();
                animSlideOut.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Setting GONE only after the slide keeps the panel drawn while it moves,
                        // and then frees its layout space.
                        ImageShowFragment$10.this.fragment.shareLayout.setVisibility(View.GONE);
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(fragment.shareLayout.getContext());
                        boolean isPrimeMonth = prefs.getBoolean("is_prime_month", false);
                    }
                });
                // The timestamp is updated only for an accepted tap.
                fragment.lastClickTime = System.currentTimeMillis();
            }
        } catch (Exception ignored) {
        }
    }
    
}
