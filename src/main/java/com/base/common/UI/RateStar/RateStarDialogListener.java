/*
 * Reacts to the star view's result. Five stars open the app store page and stop future prompts.
 * Fewer stars fade the stars out and swap in a feedback layout whose two labels either just close
 * the dialog or broadcast a feedback request first.
 */
package com.base.common.UI.RateStar;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.base.common.AppResources;
import com.base.common.utils.PackageChecks;
import com.base.common.utils.ShareIntentHelper;

final class RateStarDialogListener implements RateStarView.RateStarListener {
    final Context context;
    final AlertDialog dialog;
    final View view;

    RateStarDialogListener(Context context, AlertDialog dialog, View view) {
        this.context = context;
        this.dialog = dialog;
        this.view = view;
    }

    @Override
    public void onRateUs() {
        // The package check picks which market opener is used; both receive this app's own package
        // name.
        if(PackageChecks.isEditorPackage(this.context.getPackageName())) {
            ShareIntentHelper.openMarket(this.context, this.context.getPackageName());
        }
        else {
            ShareIntentHelper.openMarketFallback(this.context, this.context.getPackageName());
        }
        // Rated: RateStarChecker no longer prompts.
        PreferenceManager.getDefaultSharedPreferences(this.context).edit().putBoolean("key_dont_show", true).apply();

        this.dialog.dismiss();
        RateStarDialog.dontAskAgain = false;
    }

    @Override
    public void onFeedback() {
        // Inflated with no parent because it later becomes the dialog's whole content view.
        View inflate = LayoutInflater.from(this.context).inflate(AppResources.layout.layout_dialog_after_rate_star, null);
        TextView label = (TextView) inflate.findViewById(AppResources.id.title);
        TextView label2 = (TextView) inflate.findViewById(AppResources.id.never);
        TextView label3 = (TextView) inflate.findViewById(AppResources.id.entra);
        label.setText(AppResources.string.rate_dialog_tilte_feedback);
        label3.setText(AppResources.string.rate_dialog_send_email);

        // Closes without storing the "don't show" flag, so RateStarChecker may prompt again after
        // the next 48-hour interval.
        label2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                RateStarDialog.dontAskAgain = false;
                Context context2 = context;

            }
        });

        // Sends the local "enter_feedback" action to any LocalBroadcastManager receiver listening
        // for it, then closes the dialog.
        label3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("enter_feedback"));
                dialog.dismiss();
                RateStarDialog.dontAskAgain = false;
                Context context2 = context;

            }
        });

        // The content is swapped only in the end callback, so the 200 ms fade-out of the stars
        // finishes before the new layout appears.
        this.view.animate().alpha(0f).setDuration(200).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                dialog.setContentView(inflate);
                // Forces the new layout to transparent at once, then fades it in over 200 ms.
                inflate.animate().alpha(0f).setDuration(0).start();
                inflate.animate().alpha(1f).setDuration(200).start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }
        }).start();
    }
}
