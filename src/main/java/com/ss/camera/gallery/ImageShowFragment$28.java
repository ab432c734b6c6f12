/*
 * Handles the back control on the empty view in the same way as the main back control: page 1 on
 * MainActivity's uiManager, behind the 500 ms filter, with failures ignored.
 */
package com.ss.camera.gallery;

import android.view.View;

import com.ss.camera.MainActivity;

public final class ImageShowFragment$28 implements View.OnClickListener   {
    
    final ImageShowFragment fragment;
    
    public ImageShowFragment$28(ImageShowFragment fragment){
        this.fragment = fragment;
        
    }
    
    @Override
    public final void onClick(View v)  {
        try {
            if (System.currentTimeMillis() - fragment.lastClickTime > 500) {
                ((MainActivity) fragment.getActivity()).uiManager.setPage(1);
                fragment.lastClickTime = System.currentTimeMillis();
            }
        } catch (Exception ignored) {
        }
    }
}
