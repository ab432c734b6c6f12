// Stand-in for MagicFilter's context holder (MagicParams, obfuscated as com.seu.magicfilter.utils.a_2), which no registry serves.
package com.seu.magicfilter.utils;

import android.content.Context;

/** Holds the context the filter library works with; MainActivity sets it and clears it. */
public class a_2 {
    public static Context a;
}
