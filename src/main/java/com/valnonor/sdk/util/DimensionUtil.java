/*
 * Reads the current display metrics of the context's resources, so the values follow the present
 * orientation.
 */
package com.valnonor.sdk.util;

import android.content.Context;

/**
 * Screen size in pixels.
 */
public class DimensionUtil {
    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
