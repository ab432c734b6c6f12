/*
 * Straightens the picture. onShow hands currentBitmap to the editor's rotate view and maps the
 * editor's 0..90 slider onto a turn of -45..45 degrees. ApplyTask then turns the bitmap by the
 * view's angle off the UI thread and gives the result to the editor before closing. ApplyTask is
 * an inner class, so it needs a RotateFragment whose activity is already set.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;

/** The rotate tool: the angle slider turns the picture from -45 to 45 degrees (45 is upright). */
public class RotateFragment extends Fragment {
    public EditImageActivity activity;

    public static RotateFragment newInstance() {
        return new RotateFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_rotate, container, false);
    }

    public void onShow() {
        activity.rotateView.setBitmap(activity.currentBitmap);
        activity.rotateView.setVisibility(View.VISIBLE);
        activity.mainImage.setVisibility(View.INVISIBLE);
        activity.rotateSeekbarLayout.setVisibility(View.VISIBLE);
        // The old listener is removed first so that setMax and setProgress below do not turn the
        // view. setMax comes before setProgress so that 45 is not clamped by a smaller old
        // maximum.
        activity.rotateSeekbar.setOnSeekBarChangeListener(null);
        activity.rotateSeekbar.setMax(90);
        activity.rotateSeekbar.setProgress(45);
        activity.rotateDegreeText.setText("0°");
        activity.rotateSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Subtracting 45 from progress gives the degrees: 60 gives 15, and 0 gives -45.
                activity.rotateView.rotate(progress - 45);
                activity.rotateDegreeText.setText((progress - 45) + "°");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void backToMain() {
        activity.rotateView.setVisibility(View.GONE);
        activity.rotateSeekbarLayout.setVisibility(View.GONE);
        MainFragment.backToMain(activity);
    }

    /** Turns the picture by the chosen angle; the corners it uncovers stay empty. */
    public final class ApplyTask extends AsyncTask<Bitmap, Void, Bitmap> {
        /**
         * The angle is read when the task is created, so later slider moves do not affect it.
         */
        private final float angle = activity.rotateView.getAngle();

        @Override
        protected Bitmap doInBackground(Bitmap... params) {
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            // The matrix rotates about the origin, and filter set to true smooths the turned
            // pixels.
            return Bitmap.createBitmap(params[0], 0, 0, params[0].getWidth(), params[0].getHeight(), matrix, true);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // When the input is currentBitmap and the angle is 0, createBitmap may return that
            // same object, and the editor then keeps its picture untouched.
            if (result != activity.currentBitmap) {
                activity.changeMainBitmap(result);
            }
            backToMain();
        }
    }
}
