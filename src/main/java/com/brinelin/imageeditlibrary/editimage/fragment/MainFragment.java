/*
 * Shows the tool bar and switches the editor into a tool. Each button sets the editor's mode,
 * turns the bottom pager to that mode's page and calls the matching tool's onShow, then sends the
 * button's label in a local broadcast. The static members are shared with the tool fragments:
 * COLORS and addOption build their option rows, and backToMain is the close that each tool calls.
 * activity must be set before any button is clicked.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinelin.imageeditlibrary.R;
import com.brinelin.imageeditlibrary.editimage.EditImageActivity;

/** The tool bar: each button opens its tool (the page of its mode) and shows the tool's bar. */
public class MainFragment extends Fragment {
    /**
     * BUTTONS, MODES and NAMES are parallel arrays: index i links a button to its mode and its
     * label, so index 3 is the crop button, mode 4 and the crop string. They must keep the same
     * length and order.
     */
    private static final int[] BUTTONS = {R.id.btn_filter, R.id.btn_stickers, R.id.btn_text, R.id.btn_crop,
            R.id.btn_rotate, R.id.btn_doodle, R.id.btn_shape, R.id.btn_adjust, R.id.btn_tilt_shift,
            R.id.btn_vignette, R.id.btn_background, R.id.btn_border};
    /**
     * A mode is also the page index of the bottom pager; 0 is the tool bar, and 7 is the tag tool,
     * which no button here opens.
     */
    private static final int[] MODES = {2, 3, 11, 4, 9, 5, 12, 13, 8, 10, 1, 6};
    private static final int[] NAMES = {R.string.fliter, R.string.stickers, R.string.text, R.string.crop,
            R.string.rotate, R.string.doodle, R.string.shape, R.string.adjust, R.string.tilt_shift,
            R.string.vignette, R.string.edit_background, R.string.border};

    public EditImageActivity activity;

    public static MainFragment newInstance() {
        return new MainFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_main, container, false);
        for (int i = 0; i < BUTTONS.length; i++) {
            final int index = i;
            view.findViewById(BUTTONS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tool opens before the broadcast is sent, so the editor is already in the
                    // new mode when the label goes out.
                    openTool(MODES[index]);
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("receiver_btn_click")
                            .putExtra("btn_name", getString(NAMES[index])));
                }
            });
        }
        view.findViewById(R.id.btn_tag).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("receiver_show_addtagfragment"));
            }
        });
        return view;
    }

    private void openTool(int mode) {
        activity.currentMode = mode;
        activity.bottomGallery.setCurrentItem(mode, false);
        switch (mode) {
            case 1:
                activity.backgroundFragment.onShow();
                break;
            case 2:
                activity.filterListFragment.onShow();
                break;
            case 3:
                activity.stickerFragment.onShow();
                break;
            case 4:
                activity.cropFragment.onShow();
                break;
            case 5:
                activity.paintFragment.onShow();
                break;
            case 6:
                activity.borderFragment.onShow();
                break;
            case 8:
                activity.tiltShiftFragment.onShow();
                break;
            case 9:
                activity.rotateFragment.onShow();
                break;
            case 10:
                activity.vignetteFragment.onShow();
                break;
            case 11:
                activity.textFragment.onShow();
                break;
            case 12:
                activity.frameFragment.onShow();
                break;
            case 13:
                activity.adjustFragment.onShow();
                break;
            // Modes with no case here, such as 0 and 7, only set the mode and the page.
            default:
                break;
        }
    }

    /** Opens the tag tool; the editor calls it when asked to show the tag panel. */
    private void openTagTool() {
        openTool(7);
    }

    /** The colours the tools offer, named by edit_color_names. */
    static final int[] COLORS = {Color.WHITE, Color.BLACK, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};

    /** A choice in a tool's row of options. */
    static TextView addOption(ViewGroup options, CharSequence text, View.OnClickListener listener) {
        // The row is attached by addView rather than by the inflater, so the options parent only
        // supplies the layout parameters.
        TextView option = (TextView) LayoutInflater.from(options.getContext()).inflate(R.layout.item_edit_filter, options, false);
        option.setText(text);
        option.setOnClickListener(listener);
        options.addView(option);
        return option;
    }

    /** Closes the open tool: back to the tool bar with the picture being edited on show. */
    static void backToMain(EditImageActivity activity) {
        // Mode 0 and page 0 bring back the tool bar. The main image is given currentBitmap again,
        // which drops any unconfirmed preview such as a filter, and is shown for the tools that
        // hid it. The failure broadcast goes out on every close, whether or not the change was
        // confirmed.
        activity.currentMode = 0;
        activity.bottomGallery.setCurrentItem(0, false);
        activity.mainImage.setImageBitmap(activity.currentBitmap);
        activity.mainImage.setVisibility(View.VISIBLE);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("receiver_btn_click_fail"));
    }
}
