/*
 * Shows a hue bar and a preview, seeded from the starting colour's hue. Moving the bar recolours
 * the preview, and OK reports the hue at full saturation and brightness. initViews must be called
 * after construction, since it looks up the views that setContentView created.
 */
package com.calvofen.splash.colorsplash.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.SeekBar;

import com.calvofen.splash.colorsplash.R;

/**
 * Picks the brush colour by its hue, starting from the colour given; OK hands it to
 * onColorChangedListener.
 */
public class ColorPickerDialog extends Dialog {
    public OnColorChangedListener onColorChangedListener;
    private final int color;

    public ColorPickerDialog(Context context, int color) {
        super(context);
        this.color = color;
        // The window feature has to be requested before the content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_color_picker);
    }

    /** Sets the hue bar and the preview to the starting colour and wires the buttons. */
    public void initViews() {
        final View preview = findViewById(R.id.color_picker_preview);
        final SeekBar hueBar = (SeekBar) findViewById(R.id.color_picker_hue);
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Only the hue, in degrees from 0 to 360, is kept; saturation and brightness are dropped,
        // so dark red 0x800000 previews as pure red.
        hueBar.setProgress(Math.round(hsv[0]));
        preview.setBackgroundColor(hueColor(hueBar.getProgress()));
        hueBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                preview.setBackgroundColor(hueColor(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        findViewById(R.id.color_picker_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes on OK even when no listener is set.
                if (onColorChangedListener != null) {
                    onColorChangedListener.onColorChanged(hueColor(hueBar.getProgress()));
                }
                dismiss();
            }
        });
    }

    /** The colour of the hue at full saturation and brightness. */
    private static int hueColor(int hue) {
        return Color.HSVToColor(new float[]{hue, 1f, 1f});
    }

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }
}
