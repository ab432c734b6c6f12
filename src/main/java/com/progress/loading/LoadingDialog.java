/*
 * A title-less dialog whose only content is a RotateLoading. show places the window over the
 * anchor's centre and then starts the wheel, and dismiss stops the wheel before closing.
 */
package com.progress.loading;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.progress.loading.rotate.RotateLoading;

/** A spinning wheel in a dialog of its own, shown over the view it is anchored to. */
public class LoadingDialog extends Dialog {
    private final RotateLoading loading;
    private View anchor;

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        loading = new RotateLoading(context);
        setContentView(loading);
        // The transparent background leaves only the arc visible. Since the dialog cannot be
        // cancelled, the caller must dismiss it.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);
    }

    /** The dialog shows at the centre of this view. */
    public void setAnchorView(View view) {
        anchor = view;
    }

    @Override
    public void show() {
        if (anchor != null) {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // With top-start gravity, x and y count from the top-left, so the wheel's square is
            // centred on the anchor. For example, an anchor at 100, 200 of 300 x 400 with a
            // 96-pixel wheel gives x = 202 and y = 352.
            params.gravity = Gravity.TOP | Gravity.START;
            params.x = location[0] + anchor.getWidth() / 2 - loading.getSuggestedSize() / 2;
            params.y = location[1] + anchor.getHeight() / 2 - loading.getSuggestedSize() / 2;
            getWindow().setAttributes(params);
        }
        super.show();
        loading.start();
    }

    @Override
    public void dismiss() {
        loading.stop();
        super.dismiss();
    }
}
