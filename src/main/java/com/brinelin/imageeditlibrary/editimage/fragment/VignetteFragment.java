/*
 * Links the activity's vignette slider, bounded to 0..100, to its vignette view, whose strength
 * follows every move. onShow hands the view the current picture, starts the strength at 50 and
 * shows the view while hiding the main image; backToMain hides it. ApplyTask's post-execute step
 * takes the vignette view's bitmap as the new main picture, then closes the tool.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;

/** The vignette tool: the corners darkened by the strength on the vignette slider. */
public class VignetteFragment extends Fragment {
    public EditImageActivity activity;

    public static VignetteFragment newInstance() {
        return new VignetteFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // activity must be set before this runs; the listener goes on the activity's slider, not
        // on the inflated layout, which gets no options here.
        activity.vignetteSeekbar.setMax(100);
        activity.vignetteSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                activity.vignetteView.setStrength(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        return inflater.inflate(R.layout.fragment_edit_options, container, false);
    }

    public void onShow() {
        activity.vignetteView.setPicture(activity.currentBitmap);
        // Set after setPicture, so a changed value reaches the view through the listener once it
        // already holds the new picture.
        activity.vignetteSeekbar.setProgress(50);
        activity.vignetteView.setVisibility(View.VISIBLE);
        activity.mainImage.setVisibility(View.INVISIBLE);
        activity.vignetteSeekbarLayout.setVisibility(View.VISIBLE);
    }

    public void backToMain() {
        activity.vignetteView.setVisibility(View.GONE);
        activity.vignetteSeekbarLayout.setVisibility(View.GONE);
        MainFragment.backToMain(activity);
    }

    /** Makes the picture with the vignette the picture and closes the tool. */
    public final class ApplyTask extends AsyncTask<Bitmap, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(Bitmap... params) {
            return params[0];
        }

        @Override
        protected void onPostExecute(Bitmap picture) {
            // The bitmap applied comes from the vignette view, not from the task's result
            // parameter.
            activity.changeMainBitmap(activity.vignetteView.getVignetteBitmap());
            backToMain();
        }
    }
}
