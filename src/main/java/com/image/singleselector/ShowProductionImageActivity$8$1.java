/*
 * Cancel button listener for a dialog: it clears owner.hasDeleted on the activity reached through
 * the outer listener, then dismisses the dialog it was given, ignoring any error from the dismiss.
 */
package com.image.singleselector;

import android.app.Dialog;
import android.view.View;

final class ShowProductionImageActivity$8$1
        implements View.OnClickListener
{

    ShowProductionImageActivity$8$1( ShowProductionImageActivity$8 showproductionimageactivity$8, Dialog dialog )
    {
        this$1 = showproductionimageactivity$8;
        dialog1 = dialog;
    }

    public final void onClick( View view )
    {
        this$1.owner.hasDeleted = false;
        try
        {
            dialog1.dismiss();
        }
        catch ( Exception exception ) { }
    }

    final ShowProductionImageActivity$8 this$1;
    private final Dialog dialog1;
}
