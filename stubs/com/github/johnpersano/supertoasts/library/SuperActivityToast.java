package com.github.johnpersano.supertoasts.library;

import android.content.Context;

/**
 * Stand-in for SuperToasts 2's SuperActivityToast, not the real library:
 * a toast shown inside the given activity's content view.
 */
public class SuperActivityToast extends SuperToast {

    SuperActivityToast(Context context, Style style) {
        super(context, style);
    }

    /** Only the standard type (1) is made. */
    public static SuperActivityToast create(Context context, Style style, int type) {
        return new SuperActivityToast(context, style);
    }
}
