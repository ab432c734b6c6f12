package com.base.common.save;

/** The save dialog's answer. */
public interface SaveCallback {
    /** showAgain is false when the user asked not to see the dialog again. */
    void onSave(SaveOption option, boolean showAgain);

    void onError();
}
