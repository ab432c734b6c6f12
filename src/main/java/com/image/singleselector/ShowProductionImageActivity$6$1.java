/*
 * Animation listener that hides owner.sharePanel once the slide-down started by
 * ShowProductionImageActivity$6 has finished.
 */
package com.image.singleselector;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class ShowProductionImageActivity$6$1 extends AnimatorListenerAdapter
{

    ShowProductionImageActivity$6$1(ShowProductionImageActivity$6 showproductionimageactivity$6)
    {
        this$1 = showproductionimageactivity$6;
    }

    public final void onAnimationEnd(Animator animator)
    {
        super.onAnimationEnd(animator);
        // 8 is View.GONE, so after sliding out the panel also stops taking layout space.
        this$1.owner.sharePanel.setVisibility(8);
    }

    final ShowProductionImageActivity$6 this$1;
}
