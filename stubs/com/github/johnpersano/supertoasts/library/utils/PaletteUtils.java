package com.github.johnpersano.supertoasts.library.utils;

import android.graphics.Color;

/**
 * Stand-in for SuperToasts 2's PaletteUtils, not the real library.
 */
public final class PaletteUtils {
    private PaletteUtils() {
    }

    /** "F44336" gives opaque 0xFFF44336. */
    public static int getSolidColor(String hex) {
        return Color.parseColor("#" + hex);
    }
}
