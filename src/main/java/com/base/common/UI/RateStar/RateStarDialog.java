/*
 * Builds an AlertDialog around a RateStarView, wires the rating, back-key and cancel listeners,
 * shows it, and then stores the show time in default preferences.
 */
package com.base.common.UI.RateStar;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;

public final class RateStarDialog {
    /**
     * Every dismiss and cancel path in this package sets it false.
     */
    public static boolean dontAskAgain;

    /**
     * Shows the five stars and notes the time, which RateStarChecker counts the next prompt from.
     */
    public static void show(Context context) {
        RateStarView view = new RateStarView(context);
        AlertDialog dialog = new AlertDialog.Builder(context).setView(view).create();
        view.setOnRateStarListener(new RateStarDialogListener(context, dialog, view));
        dialog.setOnKeyListener(new BackKeyListener(context));
        dialog.setOnCancelListener(new CancelListener(context));
        dialog.show();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("key_show_rate_star_dialog_time", System.currentTimeMillis()).apply();
    }
}
