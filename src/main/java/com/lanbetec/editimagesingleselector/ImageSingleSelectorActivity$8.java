/*
 * Dialog click handler that cancels the dialog, hides the activity's folder list, then calls its
 * exit.
 */
package com.lanbetec.editimagesingleselector;

import android.content.DialogInterface;

final class ImageSingleSelectorActivity$8 implements android.content.DialogInterface.OnClickListener {

	final ImageSingleSelectorActivity activity;
	
	ImageSingleSelectorActivity$8(ImageSingleSelectorActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		// The button index i is ignored, so any button using this listener behaves the same.
		dialoginterface.cancel();
		activity.hideFolderList();
		activity.exit();
	}
}
