/*
 * Caches the system display density and scaled (font) density in static fields and keeps the
 * scaled value current through an application configuration callback. It also offers small display
 * helpers: a zero-guarded division, a navigation-bar check and the distance between two points.
 * initDisplayMetrics must run before density or scaledDensity are read; until then both stay 0.
 */
package com.ss.camera;

import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class DisplayUtil {
    static float density = 0.0F;
    static DisplayMetrics displayMetrics;
    static float scaledDensity = 0.0F;

    /**
     * displayMetrics is reassigned on every call, but the density == 0 test means the densities
     * are copied and the callback is registered only on the first call.
     */
    public static void initDisplayMetrics(Application app) {
        displayMetrics = Resources.getSystem().getDisplayMetrics();
        // only initialise and register the callbacks once
        if (density == 0.0F) {
            density = displayMetrics.density;
            scaledDensity = displayMetrics.scaledDensity;
            app.registerComponentCallbacks(new ComponentCallbacks() {
                public final void onConfigurationChanged(Configuration newConfig) {
                    // Only scaledDensity is refreshed, and only when the new font scale is
                    // positive; density keeps its first value.
                    if (newConfig != null && newConfig.fontScale > 0.0F) {
                        scaledDensity = Resources.getSystem().getDisplayMetrics().scaledDensity;
                    }

                }

                public final void onLowMemory() {
                }
            });
        }
    }

    public static float safeDivide(float a, float b) {
        // Returns 0 instead of Infinity or NaN when the divisor is zero, e.g. safeDivide(5, 0)
        // gives 0 and safeDivide(6, 3) gives 2.
        return b != 0.0F ? a / b : 0.0F;
    }

    /**
     * Starts from the framework's config_showNavigationBar boolean, or false if that resource is
     * not found. The system property qemu.hw.mainkeys, read by reflection, then overrides it: "1"
     * means hardware keys and no bar, "0" means a bar. Any other value, or any reflection failure,
     * falls back to the resource value.
     */
    public static boolean hasNavigationBar(Context context) {
        Resources resources = context.getResources();
        boolean configValue = false;
        int resourceId = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (resourceId > 0) {
            configValue = resources.getBoolean(resourceId);
        }

        boolean fallback = configValue;
        boolean result;
        try {
            Class systemProperties = Class.forName("android.os.SystemProperties");
            // SystemProperties.get is static, so the Class object passed as receiver is ignored by
            // invoke.
            String mainKeys = (String)systemProperties.getMethod("get", new Class[]{String.class}).invoke(systemProperties, new Object[]{"qemu.hw.mainkeys"});
            if ("1".equals(mainKeys)) {
                result = false;
                return result;
            }

            if ("0".equals(mainKeys)) {
                result = true;
                return result;
            }
        } catch (Exception e) {
            fallback = configValue;
        }

        result = fallback;
        return result;
    }

    /** The straight-line distance between two points, in pixels. */
    public static Float getDistanceBetween2Points(float x1, float y1, float x2, float y2) {
        // Boxed into a Float; for example (0,0) to (3,4) gives 5.0.
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }
}
