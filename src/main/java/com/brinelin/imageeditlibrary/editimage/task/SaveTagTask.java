package com.brinelin.imageeditlibrary.editimage.task;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.AsyncTask;

import com.brinelin.imageeditlibrary.editimage.EditImageActivity;

/**
 * Draws the tags placed on the picture into it (through the inverse of the picture's display
 * matrix), makes that the picture and saves it.
 */
public class SaveTagTask extends AsyncTask<Bitmap, Void, Bitmap> {
    private final EditImageActivity activity;
    public Matrix matrix;

    public SaveTagTask(EditImageActivity activity) {
        this.activity = activity;
        matrix = activity.mainImage.getImageViewMatrix();
    }

    @Override
    protected Bitmap doInBackground(Bitmap... params) {
        return params[0].copy(Bitmap.Config.ARGB_8888, true);
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        Canvas canvas = new Canvas(result);
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        canvas.concat(inverse);
        activity.tagStickerView.draw(canvas);
        activity.tagStickerView.removeAllViews();
        activity.changeMainBitmap(result);
        activity.startSaveTask();
    }
}
