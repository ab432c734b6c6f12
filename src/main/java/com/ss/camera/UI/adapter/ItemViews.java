package com.ss.camera.UI.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import beautycam.image.photo.editor.R;

/** Builds the plain text items of the camera's option strips and marks the selected one. */
final class ItemViews {
    private ItemViews() {
    }

    /** A 64x48dp centred label for a horizontal strip. */
    static TextView newLabel(Context context) {
        TextView label = new TextView(context);
        float density = context.getResources().getDisplayMetrics().density;
        label.setLayoutParams(new RecyclerView.LayoutParams((int) (64 * density), (int) (48 * density)));
        label.setGravity(Gravity.CENTER);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        label.setTextColor(context.getResources().getColor(R.color.colorWhite));
        return label;
    }

    static void setSelected(TextView label, boolean selected) {
        label.setSelected(selected);
        label.setTextColor(label.getResources().getColor(selected ? R.color.camera_left_text_color : R.color.colorWhite));
    }
}
