package com.base.common.config;

/**
 * Holds the app's encoded strings. The decoder is not part of this code: the text is handed back
 * as it is, still encoded.
 */
public final class StringCodec {
    public static String decode(String encoded) {
        return encoded;
    }
}
