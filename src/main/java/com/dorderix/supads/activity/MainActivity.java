package com.dorderix.supads.activity;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import beautycam.image.photo.editor.R;

import com.ss.camera.billing.PrimeActivity;

/**
 * The ad module's hooks into the app's screens.
 */
public class MainActivity {
    /** Called when the camera screen starts; the ad module shows nothing here. */
    public static void onMainLaunch(Activity activity) {
    }

    /** Shows the VIP icon in the view viewId of root; a tap opens the prime screen. */
    public static void setupForVipIcon(View root, int viewId) {
        showVip(root.findViewById(viewId), R.drawable.supads_vip_icon);
    }

    /** Shows the VIP banner in the view viewId of root; a tap opens the prime screen. */
    public static void setupForVipBanner(View root, int viewId) {
        showVip(root.findViewById(viewId), R.drawable.supads_vip_banner);
    }

    private static void showVip(View view, int art) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(art);
        } else {
            view.setBackgroundResource(art);
        }
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivityFromView(v);
                activity.startActivity(new Intent(activity, PrimeActivity.class));
            }
        });
    }

    /** The activity a view lives in, or null. */
    public static Activity getActivityFromView(View view) {
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
