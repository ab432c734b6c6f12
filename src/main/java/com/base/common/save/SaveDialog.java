/*
 * Adds one radio button per SaveSize, in list order, checks the size named by quality and sets the
 * png and jpg buttons from format. The confirm handler maps the checked button back to its
 * SaveSize by its index in the group and calls onSave, or onError when no index is found. Cancel
 * only dismisses the dialog. Callers either show the dialog or click confirmButton without showing
 * it.
 */
package com.base.common.save;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.base.common.AppResources;

import java.util.ArrayList;

/**
 * Asks how to save a picture: one of the sizes given, ".jpg" or ".png", and whether to ask again.
 * It opens with the quality (size name) and format given; with neither found it takes the first
 * size and ".jpg". Clicking confirmButton hands the choice to the callback, shown or not.
 */
public class SaveDialog {
    public View confirmButton;
    private final Dialog dialog;

    public SaveDialog(Activity activity, String quality, String format, String path, final ArrayList<SaveSize> sizes, final SaveCallback callback) {
        View view = LayoutInflater.from(activity).inflate(AppResources.layout.dialog_save, null);
        final RadioGroup sizeGroup = (RadioGroup) view.findViewById(AppResources.id.save_sizes);
        for (SaveSize size : sizes) {
            RadioButton button = new RadioButton(activity);
            // Generated ids let check and getCheckedRadioButtonId tell the new buttons apart.
            button.setId(View.generateViewId());
            button.setText(activity.getString(AppResources.string.save_size_item, size.name, size.width, size.height));
            sizeGroup.addView(button);
            // The first button is checked while nothing else is, and a later name match moves the
            // check to itself. For example, with sizes Small, Original, Large and quality
            // Original, Small is checked first and then Original.
            if (size.name.equals(quality) || sizeGroup.getCheckedRadioButtonId() == -1) {
                sizeGroup.check(button.getId());
            }
        }
        final RadioButton png = (RadioButton) view.findViewById(AppResources.id.save_png);
        png.setChecked(".png".equals(format));
        ((RadioButton) view.findViewById(AppResources.id.save_jpg)).setChecked(!".png".equals(format));
        final CheckBox dontAsk = (CheckBox) view.findViewById(AppResources.id.save_dont_ask);
        ((TextView) view.findViewById(AppResources.id.save_path)).setText(path);

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        view.findViewById(AppResources.id.save_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirmButton = view.findViewById(AppResources.id.save_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Relies on the group's children lining up with sizes, which holds when the group
                // contains only the buttons added above, in list order.
                int index = sizeGroup.indexOfChild(sizeGroup.findViewById(sizeGroup.getCheckedRadioButtonId()));
                if (index < 0) {
                    callback.onError();
                    return;
                }
                // showAgain is the inverse of the don't-ask checkbox.
                callback.onSave(new SaveOption(sizes.get(index), png.isChecked() ? ".png" : ".jpg"), !dontAsk.isChecked());
            }
        });
    }

    public void showDialog() {
        dialog.show();
    }
}
