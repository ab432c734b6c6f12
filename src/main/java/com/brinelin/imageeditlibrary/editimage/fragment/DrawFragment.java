/*
 * Sets up the doodle tool. onCreateView adds one option per colour name, plus eraser and undo, all
 * acting on the editor's doodle view, and links the editor's stroke slider to that view's width.
 * onShow clears the canvas, sets the width to 12 and shows the gesture layout and the slider.
 * apply draws the lines into the current picture and hands the result to the editor before
 * closing. backToMain needs onShow to have run first, because panelView is only set there.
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
import com.brinelin.imageeditlibrary.editimage.utils.BitmapUtils;

/**
 * The doodle tool: lines drawn on the doodle canvas (panelView, the gesture layout holding it) in
 * the chosen colour and the stroke width of the editor's slider; undo and an eraser.
 */
public class DrawFragment extends Fragment {
    public EditImageActivity activity;
    public View panelView;

    public static DrawFragment newInstance() {
        return new DrawFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_options, container, false);
        ViewGroup options = view.findViewById(R.id.options);
        String[] names = getResources().getStringArray(R.array.edit_color_names);
        // Colour option i uses MainFragment.COLORS[i], so edit_color_names may hold at most six
        // names.
        for (int i = 0; i < names.length; i++) {
            final int color = MainFragment.COLORS[i];
            MainFragment.addOption(options, names[i], new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.doodleView.setColor(color);
                }
            });
        }
        MainFragment.addOption(options, getString(R.string.edit_eraser), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.doodleView.setEraser(true);
            }
        });
        MainFragment.addOption(options, getString(R.string.edit_undo), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.doodleView.undo();
            }
        });
        // The slider runs from 0 to 60, and the listener raises 0 to 1 so a stroke never has zero
        // width: progress 0 gives 1 and progress 30 gives 30.
        activity.paintStrokeSeekbar.setMax(60);
        activity.paintStrokeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                activity.doodleView.setStrokeWidth(Math.max(1, progress));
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
        panelView = activity.gestureLayout;
        activity.doodleView.reset();
        // setProgress calls the listener only when the value changes, so the doodle view's width
        // becomes 12 through it unless the slider already stood at 12.
        activity.paintStrokeSeekbar.setProgress(12);
        panelView.setVisibility(View.VISIBLE);
        activity.paintStrokeSeekbarLayout.setVisibility(View.VISIBLE);
    }

    /** Draws the lines into the picture where they show and closes the tool. */
    public void apply() {
        // drawOver is given the main image's display matrix so that lines drawn on screen land at
        // the matching place in the full-size picture. changeMainBitmap runs before backToMain,
        // which then shows currentBitmap.
        activity.changeMainBitmap(BitmapUtils.drawOver(activity.currentBitmap, activity.mainImage.getImageViewMatrix(), activity.doodleView));
        backToMain();
    }

    /** A zoomed picture leaves the doodle canvas as it is. */
    public void onImageZoomed() {
    }

    public void backToMain() {
        activity.doodleView.reset();
        panelView.setVisibility(View.GONE);
        activity.paintStrokeSeekbarLayout.setVisibility(View.GONE);
        MainFragment.backToMain(activity);
    }
}
