/*
 * Closes the tip overlay on tap and records tipDismissed; unlike the other controls, it has no 500
 * ms filter.
 */
package com.ss.camera.gallery;

import android.view.View;

public final class ImageShowFragment$25 implements View.OnClickListener   {
    
    final ImageShowFragment fragment;
    
    public ImageShowFragment$25(ImageShowFragment fragment){
        this.fragment = fragment;
        
        
    }
    
    @Override
    public final void onClick(View v)  {
        fragment.tipDismissed = true;
        fragment.tipLayout.setVisibility(View.GONE);
    }
}
