package com.crashlytics.android;

import timber.log.Timber;

/**
 * Stand-in for Fabric Crashlytics, not the real library: log lines go to Timber only.
 */
public class Crashlytics {

    /** priority is an android.util.Log level. */
    public static void log(int priority, String tag, String msg) {
        Timber.tag(tag).log(priority, msg);
    }
}
