/*
 * Lets the user change the brightness, contrast or saturation of the editor's picture on the
 * activity's colour matrix panel. onCreateView wires the three type buttons to showSlider, and the
 * shared adjust slider to the panel's setter for the chosen type. onShow has to run before the
 * slider is moved, because it fetches compoundView from the activity and shows the panel in place
 * of mainImage. backToMain hides the panel and the slider and hands control back to MainFragment.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;
import com.brinelin.imageeditlibrary.editimage.view.ColorMatrixImageView;

/**
 * The adjust tool: brightness, contrast or saturation chosen from the list, set with the adjust
 * slider (-100 to 100) on the colour matrix panel (compoundView).
 */
public class AdjustFragment extends Fragment {
    /**
     * Must be set before onCreateView, which reaches into the activity's adjust views.
     */
    public EditImageActivity activity;
    public ColorMatrixImageView compoundView;
    public boolean isApplied;
    /**
     * The slider's target: 0 is brightness, 1 contrast and 2 saturation, matching the index of the
     * buttons array; it starts at 0.
     */
    private int type;

    public static AdjustFragment newInstance() {
        return new AdjustFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_adjust, container, false);
        int[] buttons = {R.id.adjust_brightness, R.id.adjust_contrast, R.id.adjust_saturation};
        for (int i = 0; i < buttons.length; i++) {
            final int chosen = i;
            view.findViewById(buttons[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSlider(chosen);
                }
            });
        }
        activity.adjustBackToType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.adjustSeekbarLayout.setVisibility(View.GONE);
            }
        });
        // Progress 0 to 200 maps to -100 to 100 by subtracting 100; for example, progress 130
        // gives 30.
        activity.adjustSeekbar.setMax(200);
        activity.adjustSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int value = progress - 100;
                activity.adjustProgressText.setText(String.valueOf(value));
                if (type == 0) {
                    compoundView.setBrightness(value);
                } else if (type == 1) {
                    compoundView.setContrast(value);
                } else {
                    compoundView.setSaturation(value);
                }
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

    private void showSlider(int chosen) {
        type = chosen;
        float[] values = {compoundView.getBrightness(), compoundView.getContrast(), compoundView.getSaturation()};
        // A current value of 30 sets progress 130; if that changes the progress, the listener
        // fires and reapplies the same value, so the panel stays as it was.
        activity.adjustSeekbar.setProgress(Math.round(values[chosen]) + 100);
        activity.adjustProgressText.setText(String.valueOf(Math.round(values[chosen])));
        activity.adjustSeekbarLayout.setVisibility(View.VISIBLE);
    }

    public void onShow() {
        compoundView = activity.colorMatrixView;
        compoundView.setBitmap(activity.currentBitmap);
        compoundView.setVisibility(View.VISIBLE);
        activity.mainImage.setVisibility(View.INVISIBLE);
        // Cleared each time the tool opens; nothing in this class sets it to true.
        isApplied = false;
    }

    public void backToMain() {
        compoundView.setVisibility(View.GONE);
        activity.adjustSeekbarLayout.setVisibility(View.GONE);
        MainFragment.backToMain(activity);
    }
}
