package com.github.johnpersano.supertoasts.library;

import android.content.Context;

/**
 * Stand-in for SuperToasts 2's SuperActivityToast (scrambled name d_2), not the real library:
 * a toast shown inside the given activity's content view.
 */
public class d_2 extends e_2 {

    d_2(Context context, Style style) {
        super(context, style);
    }

    /** SuperActivityToast.create(context, style, type); only the standard type (1) is made. */
    public static d_2 a(Context context, Style style, int type) {
        return new d_2(context, style);
    }
}
