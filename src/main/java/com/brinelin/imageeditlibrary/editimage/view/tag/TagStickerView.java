package com.brinelin.imageeditlibrary.editimage.view.tag;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.brinelin.imageeditlibrary.editimage.fragment.FilterFragment;

/** The tags placed on the picture; the tag tool (its controller) adds them. */
public class TagStickerView extends FrameLayout {
    private FilterFragment controller;

    public TagStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setController(FilterFragment controller) {
        this.controller = controller;
    }

    /** Leaves the tags as they are drawn into the saved picture. */
    public void prepareForSave() {
        setSelected(false);
    }

    /** The tags placed so far stay. */
    public void confirmTags() {
        setSelected(false);
    }
}
