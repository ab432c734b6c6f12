// Stand-in for MagicFilter's context holder (com.seu.magicfilter.utils.MagicParams), which no registry serves.
package com.seu.magicfilter.utils;

import android.content.Context;

/** Holds the context the filter library works with; MainActivity sets it and clears it. */
public class MagicParams {
    public static Context context;
}
