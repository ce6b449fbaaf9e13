/*
 * Converts dp and sp to pixels using the display metrics of the given Resources.
 */
package com.fendezo.supervisorapp.utils;

import android.content.res.Resources;

/**
 * Unit conversion helpers for progress views.
 */
public final class ProgressUtils {

    private ProgressUtils() {
    }

    public static float dp2px(Resources resources, float dp) {
        final float scale = resources.getDisplayMetrics().density;
        // At density 1.5, 5 dp is 7.5 px. Adding 0.5f gives 8.0, so an int cast yields 8 instead
        // of truncating to 7.
        return dp * scale + 0.5f;
    }

    /**
     * scaledDensity includes the user's font size setting. No rounding offset is added here.
     */
    public static float sp2px(Resources resources, float sp) {
        final float scale = resources.getDisplayMetrics().scaledDensity;
        return sp * scale;
    }
}
