package com.base.common.UI.RateStar;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyListener implements DialogInterface.OnKeyListener {
    final Context context;

    BackKeyListener(Context context) {
        this.context = context;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only the first event of a held key closes the dialog and is consumed,
        // and other keys pass through.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if(event.getRepeatCount() == 0) {
                dialog.dismiss();
                RateStarDialog.dontAskAgain = false;
                return true;
            }
        }

        return false;
    }
}
