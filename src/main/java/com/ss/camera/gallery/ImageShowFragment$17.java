/*
 * Sets RateStarDialog.dontAskAgain to true and then shows the rating dialog with the fragment's
 * context, behind the shared 500 ms tap filter.
 */
package com.ss.camera.gallery;

import android.view.View;

import com.base.common.UI.RateStar.RateStarDialog;

public final class ImageShowFragment$17 implements View.OnClickListener   {
    
    final ImageShowFragment fragment;
    
    public ImageShowFragment$17(ImageShowFragment fragment){
        this.fragment = fragment;
        
        
    }
    
    @Override
    public final void onClick(View v)  {
        try {
            if (System.currentTimeMillis() - fragment.lastClickTime > 500) {
                RateStarDialog.dontAskAgain = true;
                RateStarDialog.show(fragment.getContext());
                fragment.lastClickTime = System.currentTimeMillis();
            }
        } catch (Exception ignored) {
        }
    }
    
}
