/*
 * Puts the editor's picture on a coloured background panel and then bakes the result into the
 * picture. onCreateView adds one option per colour name, and each option recolours the panel.
 * onShow loads the current picture and its on-screen rect into the panel with the first colour.
 * ApplyTask passes the picture through and, on the UI thread, draws the panel over it, replaces
 * the main bitmap and leaves the tool.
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

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.utils.BitmapUtils;

/** The background tool: the picture shrunk onto a background of the chosen colour. */
public class BackgroundFragment extends Fragment {
    public EditImageActivity activity;
    public ApplyTask applyTask;

    public static BackgroundFragment newInstance() {
        return new BackgroundFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_options, container, false);
        String[] names = getResources().getStringArray(R.array.edit_color_names);
        for (int i = 0; i < names.length; i++) {
            // Colour i pairs with name i, so COLORS needs at least as many entries as
            // edit_color_names.
            final int color = MainFragment.COLORS[i];
            MainFragment.addOption(view.findViewById(R.id.options), names[i], new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.backgroundView.setBackgroundColour(color);
                }
            });
        }
        return view;
    }

    public void onShow() {
        activity.backgroundView.setPicture(activity.currentBitmap, activity.mainImage.getBitmapRect(), MainFragment.COLORS[0]);
        activity.backgroundView.setVisibility(View.VISIBLE);
    }

    public void backToMain() {
        activity.backgroundView.setVisibility(View.GONE);
        MainFragment.backToMain(activity);
    }

    /** Draws the background panel into the picture through the picture's display matrix. */
    public final class ApplyTask extends AsyncTask<Bitmap, Void, Bitmap> {
        /**
         * The picture's display matrix; the caller sets it before execute, since onPostExecute
         * reads it.
         */
        public Matrix matrix;

        @Override
        protected Bitmap doInBackground(Bitmap... params) {
            // No work happens off the UI thread; the picture passes straight through.
            return params[0];
        }

        @Override
        protected void onPostExecute(Bitmap picture) {
            activity.changeMainBitmap(BitmapUtils.drawOver(picture, matrix, activity.backgroundView));
            backToMain();
        }
    }
}
