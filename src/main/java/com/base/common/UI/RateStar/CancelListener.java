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
        if (!RateStarDialog.dontAskAgain) {
            Context context2 = this.context;
        }
        RateStarDialog.dontAskAgain = false;
    }
}
