/*
 * Shows five tappable star areas and turns a tap into a rating from 1 to 5. Each area's touch
 * listener shrinks it on press and performs the click only if the finger lifts near it. A click
 * grows the matching filled stars in with staggered delays. When the last one finishes, a delayed
 * callback passes the result to the listener: five stars trigger the rate action and fewer trigger
 * feedback. The animating flag blocks new clicks while this runs.
 */
package com.base.common.UI.RateStar;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.base.common.AppResources;
import com.base.common.util.DebugLog;

import java.util.ArrayList;

public class RateStarView extends LinearLayout implements View.OnClickListener {

    public interface RateStarListener {
        void onRateUs();
        void onFeedback();
    }

    /**
     * Length in milliseconds of each filled star's grow and fade-in.
     */
    private final long animDuration = 500;
    private final long clickDelay = animDuration;
    /**
     * Becomes true when a star animation starts and false in the delayed callback after the last
     * star, and onClick ignores taps while it is true.
     */
    private boolean animating = false;
    private ImageView starImage1;
    private ImageView starImage2;
    private ImageView starImage3;
    private ImageView starImage4;
    private ImageView starImage5;
    private FrameLayout rateArea1;
    private FrameLayout rateArea2;
    private FrameLayout rateArea3;
    private FrameLayout rateArea4;
    private FrameLayout rateArea5;
    private ImageView selectedStar1;
    private ImageView selectedStar2;
    private ImageView selectedStar3;
    private ImageView selectedStar4;
    private ImageView selectedStar5;
    /**
     * Both lists are filled in star order, so index i holds star i + 1.
     */
    private ArrayList<ImageView> starImages;
    private ArrayList<ImageView> selectedStarImages;

    /**
     * May stay null; the delayed callback then only clears animating.
     */
    public RateStarListener listener;

    /**
     * Lower bound of the stars that a click animates.
     */
    private int shownStars = 0;
    private int rating = 0;

    public void setOnRateStarListener(RateStarListener listener) {
        this.listener = listener;
    }

    // Shrinks the star while pressed and only clicks if the finger is released near it.
    final class TouchListener implements View.OnTouchListener {
        /**
         * Reused on every check to avoid allocating a Rect per event.
         */
        private Rect hitRect;
        /**
         * Pixels added on each side of the view's bounds when testing whether the finger is still
         * near it.
         */
        private int hitSlop;
        /**
         * Becomes false once a move leaves the enlarged bounds, which vetoes the click on release.
         */
        private boolean inside;

        TouchListener() {
            super();
            this.inside = true;
            this.hitRect = new Rect();
            this.hitSlop = 40;
        }

        @Override
        public boolean onTouch(final View view, final MotionEvent event) {
            switch(event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // Clearing the listener stops an end listener left by an earlier release from
                    // firing performClick when this shrink ends.
                    view.animate().scaleX(0.5f).scaleY(0.5f).setDuration(30).setListener(null).start();
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    // The click is decided only after the star has grown back, so the restore is
                    // visible before the rating animation starts.
                    view.animate().scaleX(1f).scaleY(1f).setDuration(70).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            view.getHitRect(TouchListener.this.hitRect);
                            TouchListener.this.hitRect.inset(-TouchListener.this.hitSlop, -TouchListener.this.hitSlop);
                            // Event coordinates are relative to the view, and the hit rect is in
                            // parent coordinates, so left and top are added. Example: left 100 and
                            // x -30 give 70, which lies inside the rect whose left edge is 100 -
                            // 40 = 60.
                            if((TouchListener.this.inside) && (TouchListener.this.hitRect.contains(view.getLeft() + ((int)event.getX()), view.getTop() + ((int)event.getY())))) {
                                view.performClick();
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }

                        @Override
                        public void onAnimationStart(Animator animation) {
                        }
                    }).start();
                    // Reset so the next gesture starts as inside.
                    this.inside = true;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    view.getHitRect(this.hitRect);
                    this.hitRect.inset(-this.hitSlop, -this.hitSlop);
                    if(!this.hitRect.contains(view.getLeft() + ((int) event.getX()), view.getTop() + ((int) event.getY()))) {
                        this.inside = false;
                    }
                    else if(!this.inside) {
                        this.inside = true;
                    }

                    break;
                }
            }

            // Consuming every event keeps the area's own touch handling from running, so clicks
            // arrive only through performClick.
            return true;
        }
    }

    public RateStarView(Context context) {
        this(context, null);
    }

    public RateStarView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RateStarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // With attachToRoot true the call returns this view, so the lookups below search the
        // inflated children.
        View v = LayoutInflater.from(context).inflate(AppResources.layout.layout_rate_star, this, true);

        starImage1 = (ImageView) v.findViewById(AppResources.id.star_1);
        starImage2 = (ImageView) v.findViewById(AppResources.id.star_2);
        starImage3 = (ImageView) v.findViewById(AppResources.id.star_3);
        starImage4 = (ImageView) v.findViewById(AppResources.id.star_4);
        starImage5 = (ImageView) v.findViewById(AppResources.id.star_5);

        rateArea1 = (FrameLayout) v.findViewById(AppResources.id.rate_star_1);
        rateArea2 = (FrameLayout) v.findViewById(AppResources.id.rate_star_2);
        rateArea3 = (FrameLayout) v.findViewById(AppResources.id.rate_star_3);
        rateArea4 = (FrameLayout) v.findViewById(AppResources.id.rate_star_4);
        rateArea5 = (FrameLayout) v.findViewById(AppResources.id.rate_star_5);

        selectedStar1 = (ImageView) v.findViewById(AppResources.id.star_1_slt);
        selectedStar2 = (ImageView) v.findViewById(AppResources.id.star_2_slt);
        selectedStar3 = (ImageView) v.findViewById(AppResources.id.star_3_slt);
        selectedStar4 = (ImageView) v.findViewById(AppResources.id.star_4_slt);
        selectedStar5 = (ImageView) v.findViewById(AppResources.id.star_5_slt);

        // Filled stars start invisible at 30 % size, and onClick grows them to full size and
        // opacity.
        selectedStar1.animate().scaleX(0.3f).scaleY(0.3f).alpha(0f).setDuration(0).start();
        selectedStar2.animate().scaleX(0.3f).scaleY(0.3f).alpha(0f).setDuration(0).start();
        selectedStar3.animate().scaleX(0.3f).scaleY(0.3f).alpha(0f).setDuration(0).start();
        selectedStar4.animate().scaleX(0.3f).scaleY(0.3f).alpha(0f).setDuration(0).start();
        selectedStar5.animate().scaleX(0.3f).scaleY(0.3f).alpha(0f).setDuration(0).start();

        // One click handler serves all five areas and tells them apart by id.
        rateArea1.setOnClickListener(this);
        rateArea2.setOnClickListener(this);
        rateArea3.setOnClickListener(this);
        rateArea4.setOnClickListener(this);
        rateArea5.setOnClickListener(this);

        // Each area gets its own TouchListener because hitRect and inside are per-gesture state.
        rateArea1.setOnTouchListener(new TouchListener());
        rateArea2.setOnTouchListener(new TouchListener());
        rateArea3.setOnTouchListener(new TouchListener());
        rateArea4.setOnTouchListener(new TouchListener());
        rateArea5.setOnTouchListener(new TouchListener());

        starImages = new ArrayList<>();
        starImages.add(starImage1);
        starImages.add(starImage2);
        starImages.add(starImage3);
        starImages.add(starImage4);
        starImages.add(starImage5);

        selectedStarImages = new ArrayList<>();
        selectedStarImages.add(selectedStar1);
        selectedStarImages.add(selectedStar2);
        selectedStarImages.add(selectedStar3);
        selectedStarImages.add(selectedStar4);
        selectedStarImages.add(selectedStar5);
    }

    @Override
    public void onClick(View v) {
        // Taps during an animation are dropped rather than queued.
        if(animating) {
            return;
        }

        // Any id other than the first four areas counts as five stars.
        int id = v.getId();
        if (id == AppResources.id.rate_star_1) {
            rating = 1;
        } else if (id == AppResources.id.rate_star_2) {
            rating = 2;
        } else if (id == AppResources.id.rate_star_3) {
            rating = 3;
        } else if (id == AppResources.id.rate_star_4) {
            rating = 4;
        } else {
            rating = 5;
        }

        getContext();
        String.valueOf(rating);
        // When rating is not above shownStars, no star animates and the listener is never called.
        if(this.shownStars < this.rating) {
            for (int i = this.shownStars; i < this.rating; i++) {
                ImageView imageView = this.selectedStarImages.get(i);
                // The anonymous listener can capture only an effectively final local, and i keeps
                // changing.
                int index = i;
                // Star i starts i * 80 ms after the click. With rating 3, the delays are 0, 80 and
                // 160 ms, each lasting 500 ms, so the last ends at 660 ms.
                ViewPropertyAnimator animate = imageView.animate().scaleX(1f).scaleY(1f).alpha(1f).setStartDelay(((long) (i * 80))).setDuration(this.animDuration);
                Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Only the last animated star's end schedules the result, 200 ms later.
                        if (index == rating - 1) {
                            postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    animating = false;
                                    if (listener != null) {
                                        DebugLog.log();
                                        // Five stars lead to the rate action, and 1 to 4 lead to
                                        // feedback.
                                        if (rating == 5) {
                                            listener.onRateUs();
                                            return;
                                        }

                                        listener.onFeedback();
                                    }
                                }
                            }, 200L);
                        }
                    }


                    @Override
                    public void onAnimationCancel (Animator animation){}
                    @Override
                    public void onAnimationRepeat (Animator animation){}
                    @Override
                    public void onAnimationStart (Animator animation){
                        animating = true;
                    }
                };
                animate.setListener(animatorListener).start();
            }
        }
    }


}
