package com.appsee;

import android.view.View;

import timber.log.Timber;

/**
 * Stand-in for the Appsee session-recording SDK (scrambled name com.appsee.a_2), not the real
 * library: nothing is recorded or sent, calls are only logged with Timber.
 */
public class a_2 {

    /** Appsee.markViewAsSensitive */
    public static void a(View view) {
        Timber.d("Appsee: view %s marked sensitive", view);
    }

    /** Appsee.start: a recording session would start here (for util.AppseeHelper). */
    public static void start() {
        Timber.d("Appsee: session start");
    }

    /** Appsee.stop (for util.AppseeHelper). */
    public static void stop() {
        Timber.d("Appsee: session stop");
    }
}
