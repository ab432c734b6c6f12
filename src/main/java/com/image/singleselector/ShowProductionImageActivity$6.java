/*
 * On a debounced click, slides owner.sharePanel down by its own height over 350 ms and attaches
 * ShowProductionImageActivity$6$1 to set it GONE when the animation ends.
 * ShowProductionImageActivity$7 runs the reverse animation.
 */
package com.image.singleselector;

import android.animation.ObjectAnimator;
import android.view.View;

final class ShowProductionImageActivity$6
        implements View.OnClickListener
{

    ShowProductionImageActivity$6( ShowProductionImageActivity showproductionimageactivity )
    {
        owner = showproductionimageactivity;
    }

    public final void onClick( View view )
    {
        if ( System.currentTimeMillis() - owner.lastClickTime > 500L )
        {
            // Runs from 0 to getHeight(), so a 300 px panel ends 300 px below its laid-out
            // position.
            ObjectAnimator objectanimator = ObjectAnimator.ofFloat( owner.sharePanel, "translationY", new float[] {
               0.0F, owner.sharePanel.getHeight()
            } );
            objectanimator.setDuration( 350L );
            objectanimator.start();
            objectanimator.addListener( new ShowProductionImageActivity$6$1(this) );
            owner.lastClickTime = System.currentTimeMillis();
        }
    }

    final ShowProductionImageActivity owner;
}
