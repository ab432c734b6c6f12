package com.lanbetec.editimagesingleselector;

import com.lanbetec.editimagesingleselector.adapter.PickerView;
import com.lanbetec.editimagesingleselector.entry.ImageEntry;

/**
 * Forwards each picked entry to the owning activity, keeping a strong reference to that activity
 * as long as this listener lives.
 */
final class ImageSingleSelectorActivity$4 implements PickerView.OnEntrySelectedListener {

	final ImageSingleSelectorActivity activity;
	
	ImageSingleSelectorActivity$4(ImageSingleSelectorActivity pickercolorActivity) {
		activity = pickercolorActivity;
	}

	@Override
	public final void onEntrySelected(ImageEntry imageentry) {
		// Hand the chosen entry to the activity, then refresh its views
		activity.selectFolder(imageentry);
		activity.updateViews();
	}
}
