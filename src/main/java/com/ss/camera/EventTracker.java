/*
 * Puts the action under key "type" in a new local map; context and tag are not read.
 */
package com.ss.camera;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class EventTracker {
    public static void trackEvent(Context context, String tag, String action) {
        Map args = new HashMap();
        args.put("type", action);
    }
}
