package com.alex.faceswap;

import android.animation.ValueAnimator;
import android.widget.RelativeLayout;

/**
 * Same layout step as the forward animation. It is driven from slideDistance back to 0 to restore
 * the full preview.
 */
final class SimpleCameraActivity$4 implements ValueAnimator.AnimatorUpdateListener
{
    final SimpleCameraActivity this$0;

    public final void onAnimationUpdate(ValueAnimator animator)
    {
        int interval = Integer.parseInt(animator.getAnimatedValue().toString());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(this$0.screenWidth, interval);
        params.setMargins(0, com.blankj.utilcode.util.SizeUtils.dp2px(44), 0, 0);
        this$0.topCover.setLayoutParams(params);
        params = new RelativeLayout.LayoutParams(this$0.screenWidth, interval);
        params.setMargins(0, (this$0.screenHeight - this$0.coverHeight) - interval, 0, 0);
        this$0.bottomCover.setLayoutParams(params);
    }

    SimpleCameraActivity$4(SimpleCameraActivity activity)
    {
        this.this$0 = activity;
    }
}
