/*
 * On a debounced click, makes owner.sharePanel visible and animates its translationY from its
 * height back to 0 over 350 ms, undoing the hide done by ShowProductionImageActivity$6.
 */
package com.image.singleselector;

import android.animation.ObjectAnimator;
import android.view.View;

final class ShowProductionImageActivity$7
        implements View.OnClickListener
{

    ShowProductionImageActivity$7( ShowProductionImageActivity showproductionimageactivity )
    {
        owner = showproductionimageactivity;
    }

    public final void onClick( View view )
    {
        if ( System.currentTimeMillis() - owner.lastClickTime > 500L )
        {
            // 0 is View.VISIBLE; the panel is made visible before the animation starts so the
            // slide can be seen.
            owner.sharePanel.setVisibility( 0 );
            ObjectAnimator objectanimator = ObjectAnimator.ofFloat( owner.sharePanel, "translationY", new float[] {
               owner.sharePanel.getHeight(), 0.0F
            } );
            objectanimator.setDuration( 350L );
            objectanimator.start();
            owner.lastClickTime = System.currentTimeMillis();
        }
    }

    final ShowProductionImageActivity owner;
}
