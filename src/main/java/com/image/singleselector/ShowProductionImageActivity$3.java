/*
 * Debounced share button keyed on owner.isWhatsAppInstalled. When the flag is true it calls
 * owner.shareToApp with a fixed package name; when it is false it shows a fixed toast. Either way
 * owner.lastClickTime is reset afterwards.
 */
package com.image.singleselector;

import android.view.View;

import com.base.common.toast.ToastUtils;

final class ShowProductionImageActivity$3
        implements View.OnClickListener
{

    ShowProductionImageActivity$3( ShowProductionImageActivity showproductionimageactivity )
    {
        owner = showproductionimageactivity;
    }

    public final void onClick( View view )
    {
        if ( System.currentTimeMillis() - owner.lastClickTime > 500L )
        {
            if ( owner.isWhatsAppInstalled )
            {
                owner.shareToApp( "com.whatsapp" );
            } else
            {
                try
                {
                    // A failure while showing the toast is swallowed, so the click is still
                    // recorded below.
                    ToastUtils.makeText( owner, "\u60A8\u5C1A\u672A\u5B89\u88C5\u6B64\u5E94\u7528", 0 ).show();
                }
                catch ( Exception exception ) { }
            }
            owner.lastClickTime = System.currentTimeMillis();
        }
    }

    final ShowProductionImageActivity owner;
}
