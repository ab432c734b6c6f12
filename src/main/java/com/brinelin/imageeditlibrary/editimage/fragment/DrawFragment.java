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

/** The text tool: its text panel (panelView) over the picture. */
public class DrawFragment extends Fragment {
    public EditImageActivity activity;
    public View panelView;

    public static DrawFragment newInstance() {
        return new DrawFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        panelView = activity.textStickerView;
        return inflater.inflate(R.layout.fragment_edit_tool, container, false);
    }

    public void backToMain() {
        MainFragment.backToMain(activity);
    }

    /** Closes the tool; the picture stays as it is. */
    public void apply() {
        backToMain();
    }

    /** A zoomed picture leaves the text panel as it is. */
    public void onImageZoomed() {
    }
}
