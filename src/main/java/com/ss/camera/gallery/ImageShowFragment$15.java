/*
 * Opens EditImageActivity through startForResult for the image at the snap helper's position,
 * behind the shared 500 ms tap filter.
 */
package com.ss.camera.gallery;

import android.view.View;

import com.brinelin.imageeditlibrary.editimage.EditImageActivity;

public final class ImageShowFragment$15 implements View.OnClickListener   {
    
    final ImageShowFragment fragment;
    
    public ImageShowFragment$15(ImageShowFragment fragment){
        this.fragment = fragment;
        
        
    }
    
    @Override
    public final void onClick(View v)  {
        try {
            if (System.currentTimeMillis() - fragment.lastClickTime > 500) {
                int position = fragment.snapHelper.position;
                if (position >= 0 && position < fragment.imagePaths.size()) {
                    fragment.currentPath = fragment.imagePaths.get(position);
                    // A path that isImagePath rejects returns before the timestamp update, so a
                    // tap on a video does not restart the filter; the enabled or disabled edit
                    // icon is set separately by updateEditIcon.
                    if (!ImageShowFragment.isImagePath(fragment.currentPath)) {
                        return;
                    }
                    EditImageActivity.startForResult(fragment.getActivity(), fragment.currentPath, "", 2, "single_image_to_edit");
                }
                fragment.lastClickTime = System.currentTimeMillis();
            }
        } catch (Exception ignored) {
        }
    }
    
}
