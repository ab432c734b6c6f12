/*
 * Keeps the class-level dontAskAgain flag false whenever the rating dialog is cancelled; the
 * stored context is never read.
 */
package com.base.common.UI.RateStar;

import android.content.Context;
import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener {
    final Context context;

    CancelListener(Context context) {
        this.context = context;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        RateStarDialog.dontAskAgain = false;
    }
}
