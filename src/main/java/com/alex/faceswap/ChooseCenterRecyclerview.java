/*
 * A horizontal RecyclerView that glides a chosen item to the middle of its width. centerOnPosition
 * clamps the index, measures that item's child view and starts a Scroller; computeScroll then
 * turns each step of the scroller into a scrollBy call, with lastScrollX holding the scroller's
 * previous x between frames.
 */
package com.alex.faceswap;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Scroller;

public class ChooseCenterRecyclerview extends RecyclerView{

    private int lastScrollX = 0;
    private int centerPosition;
    private float scrollOffset = 0;
    private Scroller scroller;

    public ChooseCenterRecyclerview(Context context, AttributeSet attrs) {
        super(context, attrs);

        scroller = new Scroller(context);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();

        if (scroller == null)
            return;

        if (scroller.computeScrollOffset()) {
            // The delta is previous minus current x, so when the scroller runs from 300 down to
            // 100 the content scrolls forward and the item moves left.
            scrollBy(lastScrollX - scroller.getCurrX(), 0);
            lastScrollX = scroller.getCurrX();
            postInvalidate();
        }
    }

    // Smoothly scrolls the item at the given position towards the horizontal center.
    public final void centerOnPosition(int position) {
        int width = getWidth();

        int firstPosition = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();

        centerPosition = Math.max(0, Math.min(((LinearLayoutManager) getLayoutManager()).getItemCount() - 1, position));

        // The child index is relative to the first visible item, so the target item must currently
        // be laid out on screen.
        View centerView = getChildAt(centerPosition - firstPosition);


        int left = centerView.getLeft();
        int right = centerView.getRight();
        int itemWidth = centerView.getWidth();

        // These are the left and right edges a centred item would have; for example, a width of
        // 1000 and an item width of 200 give 400 and 600.
        int target1 = width / 2 - itemWidth / 2;
        int target2 = width / 2 + itemWidth / 2;

        if (left > target1) {
            lastScrollX = left;
            scroller.startScroll(left, 0, target1 - left, 0, 600);
            postInvalidate();
        } else if (right < target2) {
            lastScrollX = right;
            scroller.startScroll(right, 0, target2 - right, 0, 600);
            postInvalidate();
        }
    }
}
