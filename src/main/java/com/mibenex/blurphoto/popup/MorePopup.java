/*
 * Inflates popup_blur_more, routes its four items to onClick, and applies each choice directly to
 * the blur screen's PaintBlurView before closing the popup.
 */
package com.mibenex.blurphoto.popup;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.mibenex.blurphoto.R;
import com.mibenex.blurphoto.activity.BlurMainActivity;
import com.mibenex.blurphoto.view.PaintBlurView;

/**
 * The blur screen's "more" menu: what the brush lays on the picture (blur or mosaic) and how it
 * is laid (free strokes or grid rectangles). The screen makes the popup window around contentView.
 */
public class MorePopup implements View.OnClickListener {
    public PopupWindow popupWindow;
    public View contentView;
    public int screenWidth;
    public Context context;
    private final PaintBlurView paintBlurView;

    public MorePopup(Activity activity) {
        context = activity;
        // The activity must be a BlurMainActivity; its paintBlurView is read once here, so it has
        // to be set before the popup is built.
        paintBlurView = ((BlurMainActivity) activity).paintBlurView;
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        contentView = LayoutInflater.from(activity).inflate(R.layout.popup_blur_more, null);
        contentView.findViewById(R.id.more_effect_blur).setOnClickListener(this);
        contentView.findViewById(R.id.more_effect_mosaic).setOnClickListener(this);
        contentView.findViewById(R.id.more_mode_path).setOnClickListener(this);
        contentView.findViewById(R.id.more_mode_grid).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.more_effect_blur) {
            paintBlurView.setEffect(PaintBlurView.Effect.BLUR);
        } else if (id == R.id.more_effect_mosaic) {
            // The mosaic item selects the GRID effect.
            paintBlurView.setEffect(PaintBlurView.Effect.GRID);
        } else if (id == R.id.more_mode_path) {
            paintBlurView.setMode(PaintBlurView.Mode.PATH);
        } else if (id == R.id.more_mode_grid) {
            paintBlurView.setMode(PaintBlurView.Mode.GRID);
        }
        // Every tap closes the popup, even one with an unmatched id, so popupWindow must be set by
        // the screen before any tap.
        popupWindow.dismiss();
    }
}
