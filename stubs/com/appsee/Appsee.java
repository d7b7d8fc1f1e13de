package com.appsee;

import android.view.View;

import timber.log.Timber;

/**
 * Stand-in for the Appsee session-recording SDK, not the real library: nothing is recorded or
 * sent, calls are only logged with Timber.
 */
public class Appsee {

    public static void markViewAsSensitive(View view) {
        Timber.d("Appsee: view %s marked sensitive", view);
    }

    /** A recording session would start here. */
    public static void start() {
        Timber.d("Appsee: session start");
    }

    public static void stop() {
        Timber.d("Appsee: session stop");
    }
}
