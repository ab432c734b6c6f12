/*
 * Reuses the single picker's screen and loading, but swaps in a multi-select adapter with no limit
 * whose selection is the static selectedImages list. Every selection change runs updateViews,
 * which the override extends with the done button's count, and the done button returns the chosen
 * paths.
 */
package com.lanbetec.imageselector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import beautycam.image.photo.editor.R;

import com.image.singleselector.entry.Image;
import com.lanbetec.editimagesingleselector.ImageSingleSelectorActivity;
import com.lanbetec.editimagesingleselector.adapter.ImageAdapter;

import java.util.ArrayList;

/**
 * The picker for several images: taps select and unselect, the done button returns the paths in
 * the order picked as "select_result".
 */
public class ImageSelectorActivity extends ImageSingleSelectorActivity {

    /** The current choice; it stays between openings until the starter clears it. */
    public static ArrayList<Image> selectedImages = new ArrayList<>();
    private TextView confirmButton;

    public static void start(Activity activity, int requestCode) {
        startForResult(activity, requestCode);
    }

    public static void startForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ImageSelectorActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        confirmButton = (TextView) findViewById(R.id.btn_confirm);
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected, the button does nothing.
                if (!selectedImages.isEmpty()) {
                    ArrayList<String> paths = new ArrayList<>();
                    for (Image image : selectedImages) {
                        paths.add(image.path);
                    }
                    returnResult(paths);
                }
            }
        });
        // Shows the starting count, which can be above zero because the static selection survives
        // from earlier openings.
        updateViews();
    }

    @Override
    protected ImageAdapter newAdapter() {
        // 0 means no limit, and false means several images can be selected.
        ImageAdapter adapter = new ImageAdapter(this, 0, false);
        // The same list object, so the adapter's picks land in the static field and outlive this
        // screen.
        adapter.selectedImages = selectedImages;
        adapter.onImageSelectListener = new ImageAdapter.OnImageSelectListener() {
            @Override
            public void onImageSelect(Image image, boolean selected) {
                updateViews();
            }
        };
        return adapter;
    }

    @Override
    protected void updateViews() {
        super.updateViews();
        // Guards any call that comes before onCreate has found the button.
        if (confirmButton != null) {
            // Example: three picks give picker_done formatted with 3.
            confirmButton.setText(getString(R.string.picker_done, selectedImages.size()));
        }
    }
}
