/*
 * Asks MainActivity to reload its gallery images. The first time the repository holds any path, it
 * sets imagesLoaded and broadcasts "Image_loaded" so the fragment's receiver builds the list; any
 * exception is swallowed.
 */
package com.ss.camera.gallery;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.ss.camera.MainActivity;
import com.ss.camera.state.GalleryRepository;

public final class ImageShowFragment$12 implements Runnable   {
    
    final ImageShowFragment fragment;
    
    public ImageShowFragment$12(ImageShowFragment fragment){
        this.fragment = fragment;
        
        
    }
    
    @Override
    public final void run() {
        try {
            ((MainActivity) fragment.getActivity()).loadGalleryImages();
            // Once imagesLoaded is set, later runs only reload, so the list-building broadcast
            // goes out at most once while the flag stays true.
            if (!fragment.imagesLoaded) {
                if (GalleryRepository.loadPaths().size() != 0) {
                    fragment.imagesLoaded = true;
                    Intent intent = new Intent("Image_loaded");
                    LocalBroadcastManager.getInstance(fragment.getActivity()).sendBroadcast(intent);
                }
            }
        } catch (Exception ignored) {
        }
    }
    
}
