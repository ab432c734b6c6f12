/*
 * Runnable posted by the confirm listener: it dismisses the dialog and then starts the
 * ShowProductionImageActivity$8$2$1$1 delete task, each inside its own try, so a failed dismiss
 * does not stop the delete.
 */
package com.image.singleselector;

final class ShowProductionImageActivity$8$2$1
        implements Runnable
{

    ShowProductionImageActivity$8$2$1( ShowProductionImageActivity$8$2 showproductionimageactivity$8$2 )
    {
        this$2 = showproductionimageactivity$8$2;
    }

    public final void run()
    {
        try
        {
            this$2.dialog.dismiss();
        }
        catch ( Exception exception ) { }
        try
        {
            (new ShowProductionImageActivity$8$2$1$1(this)).execute( new Void[0] );
        }
        catch ( Exception exception1 ) { }
    }

    final ShowProductionImageActivity$8$2 this$2;
}
