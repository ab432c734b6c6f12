/*
 * Finishes the 300 ms slide-out started by the "dismiss_share_anima" broadcast: once the panel has
 * moved down by its height, it is set GONE. The share icon handler therefore has to make it
 * VISIBLE again before sliding it back up.
 */
package com.ss.camera.gallery;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

public final class
ImageShowFragment$21 extends AnimatorListenerAdapter
{
    
    final ImageShowFragment fragment;
    
    public ImageShowFragment$21(ImageShowFragment fragment){super();this.fragment=fragment;
        
        
    }
    
    @Override
    public final void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        this.fragment.shareLayout.setVisibility(View.GONE);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(fragment.shareLayout.getContext());
        boolean isPrimeMonth = prefs.getBoolean("is_prime_month", false);
    }
    
}
