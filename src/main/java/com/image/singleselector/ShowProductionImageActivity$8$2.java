/*
 * Confirm button listener for the delete dialog. It holds the dialog and the page index to delete,
 * and on click posts ShowProductionImageActivity$8$2$1 to the dialog window's decor view with zero
 * delay, so the work runs on a later pass of the message loop.
 */
package com.image.singleselector;

import android.app.Dialog;
import android.view.View;

final class ShowProductionImageActivity$8$2
        implements View.OnClickListener
{

    ShowProductionImageActivity$8$2( ShowProductionImageActivity$8 showproductionimageactivity$8, Dialog dialog, int i )
    {
        this$1 = showproductionimageactivity$8;
        this.dialog = dialog;
        index = i;
    }

    public final void onClick( View view )
    {
        dialog.getWindow().getDecorView().postDelayed( new ShowProductionImageActivity$8$2$1(this), 0L );
    }

    final ShowProductionImageActivity$8 this$1;
    final Dialog dialog;
    /**
     * The page position being deleted; the delete task compares it with the last index and removes
     * this entry from owner.imagePaths.
     */
    final int index;
}
