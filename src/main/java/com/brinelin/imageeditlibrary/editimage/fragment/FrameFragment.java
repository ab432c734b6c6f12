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
import com.brinelin.imageeditlibrary.editimage.view.BorderView;

/** The border tool: the picture on the border of compoundView. */
public class FrameFragment extends Fragment {
    public EditImageActivity activity;
    public BorderView compoundView;
    public boolean isApplied;

    public static FrameFragment newInstance() {
        return new FrameFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (EditImageActivity) getActivity();
        compoundView = activity.borderView;
        return inflater.inflate(R.layout.fragment_edit_tool, container, false);
    }

    public void backToMain() {
        MainFragment.backToMain(activity);
    }
}
