package com.ss.camera.UI;

import android.app.DialogFragment;

/**
 * The dialog that picks the folder photos are saved to; its subclasses apply the folder when it
 * closes.
 */
public class BaseDialogFragment extends DialogFragment {
    /** The folder picked, or null when none was. */
    public String folderPath;
}
