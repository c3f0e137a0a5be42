/*
 * Scales a dp value by the system display density and rounds to whole pixels: 16dp at density 2.0
 * gives 32px.
 */
package com.pridevel.pridevel.utils;

import android.content.res.Resources;

/**
 * Converts density-independent sizes into pixels for the current screen.
 */
public class DimensionUtils {

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
