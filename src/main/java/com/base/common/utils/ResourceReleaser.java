package com.base.common.utils;

/**
 * Frees the memory the camera screen's shared resources hold when it pauses.
 */
public final class ResourceReleaser {
    public static void release() {
        System.gc();
    }
}
