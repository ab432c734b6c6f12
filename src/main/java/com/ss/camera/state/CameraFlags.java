package com.ss.camera.state;

/** Static flags and layout values shared by the camera screen, its pages and the settings screens. */
public final class CameraFlags {
    /** Left margin of the "more" button, written when the top bar is spread over the width. */
    public static int moreButtonLeftMargin;
    /** Extra top offset for a newly placed sticker. */
    public static int stickerTopOffset;
    /** Screen width in pixels; filter items are half of it wide. */
    public static int screenWidth;
    /** Cleared when the settings screen is left with its own back button. */
    public static boolean resetRequired;

    public static boolean resumeRequested;
    public static boolean resumeHandled;

    // What the exposure controls show at the moment.
    public static boolean exposureSeekbarShown;
    public static boolean exposureLockShown;
    public static boolean expLockShown;
    public static boolean manualFocusShown;
    public static boolean exposureControlsShown;

    // Back key handling.
    public static boolean backBlocked;
    public static boolean backHandled;

    // Editor opened from the home page.
    public static boolean editorOpen;
    public static boolean editorRequested;

    // Sticker panel: the tab and the category last shown.
    public static int stickerTab;
    public static int stickerCategory;

    // Page switches asked for by the home and gallery pages.
    public static boolean switchToCamera;
    public static boolean cameraRequested;
    public static boolean returnToHome;
    public static boolean fromHomeFeature;
    public static boolean productionFinished;

    private CameraFlags() {
    }
}
