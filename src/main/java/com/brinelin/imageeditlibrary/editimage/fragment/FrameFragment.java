/*
 * Lays one of three frame drawables over the current picture in the editor's frame view and sets
 * its opacity from the editor's frame slider. onCreateView fetches the editor and its frame view,
 * adds one option per frame name and links the slider. onShow loads the picture with the first
 * frame at full opacity and puts the frame view in place of the main image, and backToMain hides
 * it again.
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
import com.brinelin.imageeditlibrary.editimage.view.FrameView;

/** The frame tool: a frame chosen from the list laid over the picture (compoundView) at the alpha of the frame slider. */
public class FrameFragment extends Fragment {
    private static final int[] FRAMES = {R.drawable.edit_frame_1, R.drawable.edit_frame_2, R.drawable.edit_frame_3};

    public EditImageActivity activity;
    public FrameView compoundView;
    public boolean isApplied;

    public static FrameFragment newInstance() {
        return new FrameFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (EditImageActivity) getActivity();
        compoundView = activity.frameView;
        View view = inflater.inflate(R.layout.fragment_edit_options, container, false);
        String[] names = getResources().getStringArray(R.array.edit_frame_names);
        // Option i uses FRAMES[i], so edit_frame_names may hold at most three names.
        for (int i = 0; i < names.length; i++) {
            final int frame = FRAMES[i];
            MainFragment.addOption(view.findViewById(R.id.options), names[i], new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    compoundView.setFrame(frame);
                }
            });
        }
        activity.frameSeekbar.setMax(100);
        activity.frameSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                activity.frameAlphaText.setText(String.valueOf(progress));
                // The slider's 0..100 is scaled to an alpha of 0..255 and rounded: 50 gives 127.5,
                // which rounds to 128, and 100 gives 255. The text shows the raw percentage.
                compoundView.setFrameAlpha(Math.round(progress * 2.55f));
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
        compoundView.setPicture(activity.currentBitmap);
        compoundView.setFrame(FRAMES[0]);
        activity.frameSeekbar.setProgress(100);
        // The text is also set directly, because setProgress calls the listener only when the
        // value changes, and the slider may already stand at 100.
        activity.frameAlphaText.setText("100");
        compoundView.setVisibility(View.VISIBLE);
        activity.mainImage.setVisibility(View.INVISIBLE);
        activity.frameSeekbarLayout.setVisibility(View.VISIBLE);
        isApplied = false;
    }

    public void backToMain() {
        compoundView.setVisibility(View.GONE);
        activity.frameSeekbarLayout.setVisibility(View.GONE);
        MainFragment.backToMain(activity);
    }
}
