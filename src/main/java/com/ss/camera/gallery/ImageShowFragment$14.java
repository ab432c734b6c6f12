/*
 * Opens BeautyActivity for the image at the snap helper's position, passing its path, behind the
 * shared 500 ms tap filter.
 */
package com.ss.camera.gallery;

import android.view.View;

import image.beauty.com.imagebeauty.BeautyActivity;

public final class ImageShowFragment$14 implements View.OnClickListener   {
    
    final ImageShowFragment fragment;
    
    public ImageShowFragment$14(ImageShowFragment fragment){
        this.fragment = fragment;
        
        
    }
    
    @Override
    public final void onClick(View v)  {
        try {
            if (System.currentTimeMillis() - fragment.lastClickTime > 500) {
                int position = fragment.snapHelper.position;
                if (position >= 0 && position < fragment.imagePaths.size()) {
                    fragment.currentPath = fragment.imagePaths.get(position);
                    // A path that isImagePath rejects returns at once, before the timestamp
                    // update, so tapping on a video leaves the 500 ms filter as it was.
                    if (!ImageShowFragment.isImagePath(fragment.currentPath)) {
                        return;
                    }
                    BeautyActivity.start(fragment.getActivity(), fragment.currentPath, "", 2, "single_image_to_beauty");
                }
                fragment.lastClickTime = System.currentTimeMillis();
            }
        } catch (Exception ignored) {
        }
    }
    
}
