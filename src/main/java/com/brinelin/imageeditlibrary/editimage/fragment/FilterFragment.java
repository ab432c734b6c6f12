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

/** The tag tool: its tag panel (panelView) over the picture. */
public class FilterFragment extends Fragment {
    public EditImageActivity activity;
    public View panelView;

    public static FilterFragment newInstance() {
        return new FilterFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (EditImageActivity) getActivity();
        panelView = activity.tagStickerView;
        return inflater.inflate(R.layout.fragment_edit_tool, container, false);
    }

    public void backToMain() {
        MainFragment.backToMain(activity);
    }

    /** A zoomed picture leaves the tag panel as it is. */
    public void onImageZoomed() {
    }
}
