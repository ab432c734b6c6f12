package com.ss.camera.Preview;

import android.graphics.SurfaceTexture;

import com.ss.camera.Preview.surface.GLCameraView;

/** Hands the preview view's camera texture to its CameraPreview (target) once the GL surface exists. */
public class PreviewHolder implements GLCameraView.TextureListener {
    public CameraPreview target;

    PreviewHolder(CameraPreview target) {
        this.target = target;
    }

    @Override
    public void onTextureReady(SurfaceTexture texture) {
        CameraPreview preview = target;
        if (preview != null) {
            preview.onTextureReady(texture);
        }
    }
}
