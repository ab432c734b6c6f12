/*
 * Handles the delete button of the photo viewer by reading and writing the owner activity's
 * fields. It finds the page shown from the owner's page tracker and records that page's path in
 * currentPath. It then opens a dialog whose cancel and delete buttons get their own listeners, and
 * the delete listener receives the page index. The owner's shared tap time holds back repeat taps.
 */
package com.image.singleselector;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import beautycam.image.photo.editor.R;

/**
 * Delete button: asks in a dialog whether to delete the page shown; cancel ($8$1) or delete
 * ($8$2, with the page's index).
 */
final class ShowProductionImageActivity$8
        implements View.OnClickListener
{

    ShowProductionImageActivity$8( ShowProductionImageActivity showproductionimageactivity )
    {
        owner = showproductionimageactivity;
    }

    public final void onClick( View view )
    {
        // Taps within 500 ms of the last accepted tap are ignored. The time stamp is updated even
        // when no dialog opens.
        if ( System.currentTimeMillis() - owner.lastClickTime > 500L )
        {
            int index = owner.pageTracker.currentPosition;
            // With an empty list or a position outside it, no dialog is shown.
            if ( index >= 0 && index < owner.imagePaths.size() )
            {
                owner.currentPath = owner.imagePaths.get( index );
                View contentView = View.inflate( owner, R.layout.dialog_delete_x, null );
                ( (TextView) contentView.findViewById( R.id.delete_msg ) ).setText( owner.currentPath.contains( ".mp4" ) ? R.string.delete_video : R.string.delete_photo );
                Dialog dialog = new Dialog( owner );
                dialog.setContentView( contentView );
                contentView.findViewById( R.id.cancel ).setOnClickListener( new ShowProductionImageActivity$8$1( this, dialog ) );
                // The index is captured at the time of the tap and handed to the delete listener.
                contentView.findViewById( R.id.delete ).setOnClickListener( new ShowProductionImageActivity$8$2( this, dialog, index ) );
                dialog.show();
            }
            owner.lastClickTime = System.currentTimeMillis();
        }
    }

    final ShowProductionImageActivity owner;
}
