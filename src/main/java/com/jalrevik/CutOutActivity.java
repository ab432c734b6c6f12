/*
 * Lets the user cut a photo out with a brush. The source URI is decoded after layout, turned
 * upright, fitted to the draw view's size and shown over a checkerboard. Erase and keep choose the
 * brush mode, and either one leaves zoom mode. Zoom hands touches to the gesture layout for
 * panning and zooming instead of drawing. Undo goes to the draw view, and save hands its bitmap to
 * SaveCutoutTask once a bitmap is set.
 */
package com.jalrevik;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.alexvasilkov.gestures.views.GestureFrameLayout;
import com.base.common.toast.ToastUtils;
import com.base.common.utils.AppConfig;

import java.io.InputStream;

/**
 * Cuts a photo out: the photo (CUTOUT_EXTRA_SOURCE) is fitted over a checkerboard; the brush erases
 * it or keeps it, the gesture layout zooms and pans in zoom mode, undo drops the last stroke, and
 * save hands the cut-out to SaveCutoutTask.
 */
public class CutOutActivity extends AppCompatActivity implements View.OnClickListener {
    private GestureFrameLayout gestureView;
    private DrawView drawView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cut_out);
        gestureView = (GestureFrameLayout) findViewById(R.id.cutout_gesture_view);
        drawView = (DrawView) findViewById(R.id.cutout_draw_view);
        drawView.setBackground(CheckerboardDrawable.create());
        // Zoom is capped at 4x and rotation is turned off for good; pan and zoom are switched by
        // setZoom.
        gestureView.getController().getSettings().setMaxZoom(4f).setRotationEnabled(false);
        // The screen starts in drawing mode with pan, zoom and double tap turned off.
        setZoom(false);
        // The border color is set only when the extra is present; otherwise the draw view keeps
        // its own.
        if (getIntent().hasExtra("CUTOUT_EXTRA_BORDER_COLOR")) {
            drawView.setBorderColor(getIntent().getIntExtra("CUTOUT_EXTRA_BORDER_COLOR", 0));
        }
        int[] buttons = {R.id.tool_back, R.id.cutout_erase, R.id.cutout_keep, R.id.cutout_zoom,
                R.id.cutout_undo, R.id.tool_save};
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }
        final Uri source = getIntent().getParcelableExtra("CUTOUT_EXTRA_SOURCE");
        // the photo is fitted to the view's size, known once it is laid out
        drawView.post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                // The stream is closed by try-with-resources. Any exception, or an undecodable
                // stream, leaves the bitmap null, which shows a toast and closes the screen.
                try (InputStream in = getContentResolver().openInputStream(source)) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                }
                if (bitmap == null) {
                    ToastUtils.makeText(CutOutActivity.this, R.string.error, Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                // The URI's path is read as a file path for the EXIF rotation.
                bitmap = AppConfig.rotateBitmap(AppConfig.readPictureDegree(source.getPath()), bitmap);
                drawView.setBitmap(BitmapFitter.fitBitmap(bitmap, drawView.getWidth(), drawView.getHeight()));
            }
        });
    }

    /** Zoom mode: one finger pans and two zoom; otherwise one finger draws. */
    private void setZoom(boolean zoom) {
        // Pan, zoom and double tap are switched together, and drawing is always set to the
        // opposite.
        gestureView.getController().getSettings().setPanEnabled(zoom).setZoomEnabled(zoom).setDoubleTapEnabled(zoom);
        drawView.setDrawing(!zoom);
        findViewById(R.id.cutout_zoom).setSelected(zoom);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tool_back) {
            finish();
        } else if (id == R.id.cutout_erase || id == R.id.cutout_keep) {
            // Erase and keep are exclusive, so only one button is marked selected, and choosing
            // either returns to drawing.
            drawView.setErase(id == R.id.cutout_erase);
            findViewById(R.id.cutout_erase).setSelected(id == R.id.cutout_erase);
            findViewById(R.id.cutout_keep).setSelected(id == R.id.cutout_keep);
            setZoom(false);
        } else if (id == R.id.cutout_zoom) {
            setZoom(true);
        } else if (id == R.id.cutout_undo) {
            drawView.undo();
        } else if (id == R.id.tool_save && drawView.getBitmap() != null) {
            new SaveCutoutTask(this).execute(drawView.getBitmap());
        }
    }
}
