/*
 * Drives the tilt-shift panel from the activity's controls: the band and circle buttons pick
 * framePanel's frame by index 0 and 1, and the slider sets the panel's blur and its label. onShow
 * loads the current picture, resets to the band at blur 8 and shows the panel while hiding the
 * main image; backToMain hides it again. ApplyTask, executed with the finished bitmap, makes it
 * the main picture and then closes the tool.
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
import com.brinelin.imageeditlibrary.editimage.view.TiltShiftImageView;

/** The tilt-shift tool: a sharp band or circle (framePanel's frameIndex) in a blurred picture, blur from the slider. */
public class TiltShiftFragment extends Fragment {
    public EditImageActivity activity;
    public ApplyTask applyTask;
    public TiltShiftImageView framePanel;

    public static TiltShiftFragment newInstance() {
        return new TiltShiftFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // activity must be set before the view is created; the panel and slider used below belong
        // to the activity.
        framePanel = activity.tiltShiftView;
        View view = inflater.inflate(R.layout.fragment_edit_options, container, false);
        int[] names = {R.string.edit_band, R.string.edit_circle};
        for (int i = 0; i < names.length; i++) {
            // Copied into a final local so each listener keeps its own index: 0 for the band, 1
            // for the circle.
            final int index = i;
            MainFragment.addOption(view.findViewById(R.id.options), getString(names[i]), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    framePanel.setFrameIndex(index);
                }
            });
        }
        // The slider runs 0..20, so setBlur never receives more than 20.
        activity.tiltShiftBlurSeekbar.setMax(20);
        activity.tiltShiftBlurSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                activity.tiltShiftBlurText.setText(String.valueOf(progress));
                framePanel.setBlur(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        return view;
    }

    public void onShow() {
        // Written before setPicture, so the new picture starts with frame 0, the band.
        framePanel.frameIndex = 0;
        framePanel.setPicture(activity.currentBitmap);
        activity.tiltShiftBlurSeekbar.setProgress(8);
        // setProgress calls the listener only when the value changes, so the label is also set
        // here for when the slider already stands at 8.
        activity.tiltShiftBlurText.setText("8");
        activity.tiltShiftLayout.setVisibility(View.VISIBLE);
        activity.mainImage.setVisibility(View.INVISIBLE);
        activity.tiltShiftBlurSeekbarLayout.setVisibility(View.VISIBLE);
    }

    public void backToMain() {
        activity.tiltShiftLayout.setVisibility(View.GONE);
        activity.tiltShiftBlurSeekbarLayout.setVisibility(View.GONE);
        MainFragment.backToMain(activity);
    }

    /** Makes the panel's picture (already at the picture's size) the picture and closes the tool. */
    public final class ApplyTask extends AsyncTask<Bitmap, Void, Bitmap> {
        public Matrix matrix;

        @Override
        protected Bitmap doInBackground(Bitmap... params) {
            // Returns its argument unchanged, so the bitmap passed to execute is the one
            // onPostExecute applies.
            return params[0];
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // onPostExecute runs on the UI thread, where the picture swap and backToMain's
            // visibility changes can be made.
            activity.changeMainBitmap(result);
            backToMain();
        }
    }
}
