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
import com.brinelin.imageeditlibrary.editimage.view.DoodleView;

/** The doodle tool: the drawing on paintView. */
public class BorderFragment extends Fragment {
    public EditImageActivity activity;
    public DoodleView paintView;

    public static BorderFragment newInstance() {
        return new BorderFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        paintView = activity.doodleView;
        return inflater.inflate(R.layout.fragment_edit_tool, container, false);
    }

    public void backToMain() {
        MainFragment.backToMain(activity);
    }
}
