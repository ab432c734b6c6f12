package com.brinelin.imageeditlibrary.editimage.task;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;

import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.utils.BitmapUtils;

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
        return params[0];
    }

    @Override
    protected void onPostExecute(Bitmap picture) {
        Bitmap result = BitmapUtils.drawOver(picture, matrix, activity.tagStickerView);
        activity.tagStickerView.removeAllViews();
        activity.changeMainBitmap(result);
        activity.startSaveTask();
    }
}
