/*
 * Holds save options as public, mutable builder fields: showDialog starts true, quality starts at
 * -1, compress and overwrite start false, and uri starts null.
 */
package com.jalrevik;

import android.net.Uri;
import android.support.annotation.Nullable;

public final class SaveConfig {

    public static final class Builder {

        public boolean compress;
        public boolean overwrite;
        public boolean showDialog = true;
        public int quality = -1;
        @Nullable
        public Uri uri;

        /**
         * The byte argument is ignored and only leads to the private constructor.
         */
        public Builder(byte b) {
            this();
        }

        private Builder() {
        }
    }
}
