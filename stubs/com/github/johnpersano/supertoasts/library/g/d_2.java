package com.github.johnpersano.supertoasts.library.g;

import android.graphics.Color;

/**
 * Stand-in for SuperToasts 2's PaletteUtils (scrambled name g.d_2), not the real library.
 */
public final class d_2 {
    private d_2() {
    }

    /** getSolidColor: "F44336" gives opaque 0xFFF44336. */
    public static int a(String hex) {
        return Color.parseColor("#" + hex);
    }
}
