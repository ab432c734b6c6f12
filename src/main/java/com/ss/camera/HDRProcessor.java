package com.ss.camera;

import android.content.Context;
import android.renderscript.RenderScript;

/** Merges bracketed exposures into one HDR photo; its RenderScript context stays null until an HDR shot needs it. */
public class HDRProcessor {
    public Context context;
    public RenderScript renderScript;

    public HDRProcessor(Context context) {
        this.context = context;
    }
}
