package com.base.common.util;

/**
 * The debug log hook the code calls after building its messages; release builds log nothing.
 */
public final class DebugLog {
    public static void log() {
    }
}
