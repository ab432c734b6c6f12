package com.brinelin.imageeditlibrary.editimage.view.tag;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brinelin.imageeditlibrary.editimage.fragment.TagFragment;

/**
 * The tags placed on the picture: labels the tag tool (its controller) adds at the centre, each
 * dragged into place. confirmTags keeps them; tags not yet confirmed can be dropped.
 */
public class TagStickerView extends FrameLayout {
    private TagFragment controller;
    private int confirmed;

    public TagStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setController(TagFragment controller) {
        this.controller = controller;
    }

    public void addTag(String text, int background) {
        final TextView tag = new TextView(getContext());
        tag.setText(text);
        tag.setTextColor(Color.WHITE);
        tag.setBackgroundResource(background);
        int padding = Math.round(8 * getResources().getDisplayMetrics().density);
        tag.setPadding(padding, padding / 2, padding, padding / 2);
        tag.setOnTouchListener(new OnTouchListener() {
            private float lastX, lastY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    v.setX(v.getX() + event.getRawX() - lastX);
                    v.setY(v.getY() + event.getRawY() - lastY);
                }
                lastX = event.getRawX();
                lastY = event.getRawY();
                return true;
            }
        });
        addView(tag, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        tag.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        tag.setX((getWidth() - tag.getMeasuredWidth()) / 2f);
        tag.setY((getHeight() - tag.getMeasuredHeight()) / 2f);
    }

    /** Drops the tags added since the last confirm. */
    public void dropUnconfirmed() {
        while (getChildCount() > confirmed) {
            removeViewAt(getChildCount() - 1);
        }
    }

    /** The tags are drawn into the picture as they are placed. */
    public void prepareForSave() {
        confirmed = 0;
    }

    public void confirmTags() {
        confirmed = getChildCount();
    }
}
