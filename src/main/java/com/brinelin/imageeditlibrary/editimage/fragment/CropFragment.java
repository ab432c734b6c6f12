/*
 * Keeps the crop tool's state while it is open. onShow hands the current picture to the editor's
 * crop view, records its crop rectangle and zeroes both turn counters. The two rotate buttons turn
 * that view on screen, and backToMain hides it and undoes the turn. cropPanel stays null until
 * onShow runs, so the buttons need onShow first.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.view.CropImageView;

/**
 * The crop tool: a frame on the picture (cropPanel) and quarter turns right (rotateCount) and
 * left (reverseRotateCount); the editor's confirm cuts and turns the picture.
 */
public class CropFragment extends Fragment {
    public EditImageActivity activity;
    public CropImageView cropPanel;
    public SeekBar rotateSeekBar;
    public RectF cropRect;
    public int rotateCount;
    public int reverseRotateCount;
    public boolean isApplied;
    public Bitmap sourceBitmap;

    public static CropFragment newInstance() {
        return new CropFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_crop, container, false);
        view.findViewById(R.id.crop_rotate_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each counter wraps at four, so it stays within 0..3 and the shown turn is 90
                // times their difference, between -270 and 270 degrees. For example, three right
                // presses and one left press give 90 * (3 - 1) = 180.
                rotateCount = (rotateCount + 1) % 4;
                cropPanel.setRotation(90 * (rotateCount - reverseRotateCount));
            }
        });
        view.findViewById(R.id.crop_rotate_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This works like the right button with the opposite sign, so one left press from
                // zero shows -90 degrees.
                reverseRotateCount = (reverseRotateCount + 1) % 4;
                cropPanel.setRotation(90 * (rotateCount - reverseRotateCount));
            }
        });
        return view;
    }

    /** The frame starts on the whole picture (the editor sets it once the picture is fitted). */
    public void onShow() {
        cropPanel = activity.cropView;
        rotateSeekBar = activity.rotateSeekbar;
        sourceBitmap = activity.currentBitmap;
        cropPanel.setImageBitmap(activity.currentBitmap);
        cropRect = cropPanel.getCropRect();
        rotateCount = 0;
        reverseRotateCount = 0;
        isApplied = false;
        activity.mainImage.setVisibility(View.INVISIBLE);
    }

    public void backToMain() {
        cropPanel.setVisibility(View.GONE);
        // The turn is set on the view itself, so it is put back to 0 here, or the next crop would
        // open already turned.
        cropPanel.setRotation(0);
        // The main picture can be zoomed again once the crop tool closes.
        activity.mainImage.setScaleEnabled(true);
        MainFragment.backToMain(activity);
    }
}
