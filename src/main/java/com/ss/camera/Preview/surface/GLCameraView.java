package com.ss.camera.Preview.surface;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The GL view the camera preview runs in. Stand-in for the GPU filter renderer: it makes the
 * texture the camera draws its frames into and clears the view; it draws no frames.
 */
public class GLCameraView extends GLSurfaceView implements GLSurfaceView.Renderer {
    /** Called on the GL thread once the camera's texture exists. */
    public interface TextureListener {
        void onTextureReady(SurfaceTexture texture);
    }

    public SurfaceTexture surfaceTexture;
    public TextureListener textureListener;

    public GLCameraView(Context context) {
        super(context);
        setEGLContextClientVersion(2);
        setRenderer(this);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        surfaceTexture = new SurfaceTexture(textures[0]);
        if (textureListener != null) {
            textureListener.onTextureReady(surfaceTexture);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }
}
