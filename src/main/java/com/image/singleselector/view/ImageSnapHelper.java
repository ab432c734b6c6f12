package com.image.singleselector.view;

import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;

/** Snaps a horizontal list one page at a time; position is the page shown. */
public class ImageSnapHelper extends PagerSnapHelper {
    public int position;

    /** Attaches to the list and shows the page at position. */
    @Override
    public void attachToRecyclerView(RecyclerView recyclerView) {
        super.attachToRecyclerView(recyclerView);
        if (recyclerView != null) {
            recyclerView.scrollToPosition(position);
        }
    }
}
