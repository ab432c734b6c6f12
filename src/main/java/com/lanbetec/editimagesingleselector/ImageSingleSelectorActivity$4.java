/*
 * Relays folder picks from a FolderAdapter to the owning activity, calling selectFolder with the
 * chosen entry and then updateViews.
 */
package com.lanbetec.editimagesingleselector;

import com.lanbetec.editimagesingleselector.adapter.FolderAdapter;
import com.lanbetec.editimagesingleselector.entry.ImageEntry;

final class ImageSingleSelectorActivity$4 implements FolderAdapter.OnEntrySelectedListener {

	/**
	 * Set once by the constructor; every selection goes to this activity.
	 */
	final ImageSingleSelectorActivity activity;
	
	ImageSingleSelectorActivity$4(ImageSingleSelectorActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onEntrySelected(ImageEntry imageentry) {
		// Hand the chosen entry to the activity, then refresh its views
		activity.selectFolder(imageentry);
		activity.updateViews();
	}
}
