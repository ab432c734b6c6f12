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
import com.brinelin.imageeditlibrary.editimage.view.TiltShiftImageView;

/** The tilt-shift tool: its effect panel (effectView) over the picture. */
public class TextFragment extends Fragment {
    public EditImageActivity activity;
    public TiltShiftImageView effectView;

    public static TextFragment newInstance() {
        return new TextFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        effectView = activity.tiltShiftView;
        return inflater.inflate(R.layout.fragment_edit_tool, container, false);
    }

    public void backToMain() {
        MainFragment.backToMain(activity);
    }

    /** Closes the tool once its guide is hidden; the picture stays as it is. */
    public static final class ApplyRunnable implements Runnable {
        private final TextFragment fragment;

        public ApplyRunnable(TextFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            fragment.backToMain();
        }
    }
}
