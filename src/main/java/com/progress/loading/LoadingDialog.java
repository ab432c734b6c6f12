package com.progress.loading;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.progress.loading.rotate.RotateLoading;

/**
 * A spinner in a dialog of its own, shown while a picture is worked on; attached to a view it
 * shows over that view's middle.
 */
public class LoadingDialog extends Dialog {
    private final RotateLoading loading;
    private final int size;
    private View anchor;

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        loading = new RotateLoading(context);
        size = Math.round(48 * context.getResources().getDisplayMetrics().density);
        setContentView(loading, new ViewGroup.LayoutParams(size, size));
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void attachTo(View anchor) {
        this.anchor = anchor;
    }

    @Override
    public void show() {
        if (anchor != null) {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.gravity = Gravity.TOP | Gravity.LEFT;
            params.x = location[0] + (anchor.getWidth() - size) / 2;
            params.y = location[1] + (anchor.getHeight() - size) / 2;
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
