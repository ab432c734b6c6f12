package com.jalrevik;

import android.net.Uri;

/** How the cut-out screen is opened: the caller turns a Builder into CutOutActivity's extras. */
public final class CutOutLauncher {

    public static final class Builder {
        /** The photo to cut out (CUTOUT_EXTRA_SOURCE). */
        public Uri source;
        /** Sends borderColor (CUTOUT_EXTRA_BORDER_COLOR): a line of it around the photo. */
        public boolean showBorder;
        public boolean crop;
        public boolean intro;
        public int borderColor = 0xFF2196F3;
    }
}
