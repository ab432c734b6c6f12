/*
 * Loads the path in the image_file extra into the full-screen image with Glide, and closes on a
 * tap with the stay-alpha exit animation. When a rect extra is given, it waits for the first
 * layout, shrinks and moves the image onto that rect, and animates it back to its own place over
 * 300 ms.
 */
package com.base.common.imageanim;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.base.common.AppResources;
import com.bumptech.glide.Glide;

/**
 * Shows the picture in image_file full size. It grows out of the on-screen rect it was tapped in
 * (extra rect); a tap or back closes it.
 */
public class PicViewActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.activity_pic_view);
        final ImageView image = (ImageView) findViewById(AppResources.id.pic_view_image);
        Glide.with(this).load(getIntent().getStringExtra("image_file")).dontAnimate().into(image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, AppResources.anim.activity_stay_alpha_out);
            }
        });
        final Rect rect = getIntent().getParcelableExtra("rect");
        if (rect != null) {
            image.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removed first so the starting transform runs only once. Returning true lets
                    // this frame draw with the image already sitting on the rect.
                    image.getViewTreeObserver().removeOnPreDrawListener(this);
                    int[] location = new int[2];
                    image.getLocationOnScreen(location);
                    // A top-left pivot keeps the scaled view's corner where the translation puts
                    // it, at the rect's left and top.
                    image.setPivotX(0);
                    image.setPivotY(0);
                    // Math.max avoids dividing by zero width. For example, a 200-pixel rect over a
                    // 1080-pixel view starts at a scale of about 0.185.
                    image.setScaleX(rect.width() / (float) Math.max(1, image.getWidth()));
                    image.setScaleY(rect.height() / (float) Math.max(1, image.getHeight()));
                    image.setTranslationX(rect.left - location[0]);
                    image.setTranslationY(rect.top - location[1]);
                    image.animate().scaleX(1f).scaleY(1f).translationX(0).translationY(0).setDuration(300).start();
                    return true;
                }
            });
        }
    }
}
