/*
 * Shows camera 0's preview on a SurfaceView. On the take button it captures a JPEG, decodes it and
 * passes it to compose, which builds a picture-in-picture image. That image replaces the preview
 * in an ImageView until take is pressed again. The camera is opened and started in onResume and
 * released in onPause, so it is held only while the screen is in front. The composed bitmap is
 * kept in picture, and save writes that bitmap through PictureSaver.
 */
package com.pip.opencvglestest;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.base.common.save.PictureSaver;
import com.base.common.toast.ToastUtils;

import beautycam.image.photo.editor.R;

/**
 * Picture in picture: a photo from the back camera, shown sharp inside a white frame over a
 * blurred copy of itself; take again or save. The camera permission is asked by the screens that
 * open it.
 */
public class PIPActivity extends AppCompatActivity implements View.OnClickListener, SurfaceHolder.Callback {
    /**
     * Null while paused or after opening failed; each use checks it first.
     */
    private Camera camera;
    private SurfaceView preview;
    private ImageView result;
    /**
     * Null until the first capture decodes, and save is ignored until then.
     */
    private Bitmap picture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pip);
        preview = (SurfaceView) findViewById(R.id.pip_preview);
        result = (ImageView) findViewById(R.id.pip_result);
        preview.getHolder().addCallback(this);
        findViewById(R.id.tool_back).setOnClickListener(this);
        findViewById(R.id.pip_take).setOnClickListener(this);
        findViewById(R.id.tool_save).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // A failure in any of these steps, such as the camera being held elsewhere, lands in
            // the catch, which shows an error and closes the screen.
            camera = Camera.open(0);
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(0, info);
            camera.setDisplayOrientation(info.orientation);
            Camera.Parameters parameters = camera.getParameters();
            parameters.setRotation(info.orientation);
            camera.setParameters(parameters);
            // If the surface does not exist yet the preview cannot show, so surfaceCreated repeats
            // these two calls once it does.
            camera.setPreviewDisplay(preview.getHolder());
            camera.startPreview();
        } catch (Exception e) {
            ToastUtils.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // Releasing here frees the camera while the screen is hidden; onResume opens it again.
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            if (camera != null) {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /** The photo's blurred copy, scaled down 32 times and back up, under the photo itself framed at 60% of the size in the centre. */
    private static Bitmap compose(Bitmap photo) {
        int width = photo.getWidth();
        int height = photo.getHeight();
        Bitmap small = photo;
        // each halving averages 2 x 2 pixels
        for (int i = 0; i < 5; i++) {
            // Math.max keeps each side at least 1 pixel, since a zero size is rejected. A 4000 x
            // 3000 photo goes to 2000 x 1500, 1000 x 750, 500 x 375, 250 x 187 and finally 125 x
            // 93.
            small = Bitmap.createScaledBitmap(small, Math.max(1, small.getWidth() / 2), Math.max(1, small.getHeight() / 2), true);
        }
        // Stretching the tiny bitmap back to full size gives the blur. The mutable ARGB_8888 copy
        // is needed because a Canvas draws only into a mutable bitmap.
        Bitmap out = Bitmap.createScaledBitmap(small, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(out);
        // A fifth is cut from each side, so the inset keeps the photo's aspect ratio: 4000 x 3000
        // gives 800, 600 to 3200, 2400.
        Rect inner = new Rect(width / 5, height / 5, width - width / 5, height - height / 5);
        // The frame is a fortieth of the shorter side, at least 2 pixels: 3000 / 40 = 75 here.
        int border = Math.max(2, Math.min(width, height) / 40);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColor(Color.WHITE);
        // The white rectangle is the inset grown by the border, and the photo drawn over its
        // middle leaves only a border-wide white frame.
        canvas.drawRect(inner.left - border, inner.top - border, inner.right + border, inner.bottom + border, paint);
        canvas.drawBitmap(photo, null, inner, paint);
        return out;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tool_back) {
            finish();
        } else if (id == R.id.pip_take && camera != null) {
            // Capturing stops the preview, so while a result is shown, take returns to the live
            // preview instead of capturing.
            if (result.getVisibility() == View.VISIBLE) {
                result.setVisibility(View.GONE);
                camera.startPreview();
                return;
            }
            // Only the JPEG callback is given. If decoding fails, an error shows and the last
            // result stays as it was.
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera taken) {
                    Bitmap photo = BitmapFactory.decodeByteArray(data, 0, data.length);
                    if (photo == null) {
                        ToastUtils.makeText(PIPActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    picture = compose(photo);
                    result.setImageBitmap(picture);
                    result.setVisibility(View.VISIBLE);
                }
            });
        } else if (id == R.id.tool_save && picture != null) {
            PictureSaver.save(this, picture, "", "pip");
        }
    }
}
