package org.opencv.android;

import android.content.Context;

import timber.log.Timber;

/**
 * Stand-in for OpenCV's org.opencv.android.OpenCVLoader (not served with openpnp's OpenCV), not
 * the real library: both calls load the native library that openpnp's jar carries.
 */
public class OpenCVLoader {

    /** Loads the natives with nu.pattern.OpenCV.loadLocally(); false if they cannot be loaded. */
    public static boolean initDebug() {
        try {
            nu.pattern.OpenCV.loadLocally();
            return true;
        } catch (RuntimeException | UnsatisfiedLinkError e) {
            Timber.e(e, "OpenCV natives not loaded");
            return false;
        }
    }

    /** There is no OpenCV Manager: loads the natives now and reports SUCCESS or INIT_FAILED. */
    public static boolean initAsync(String version, Context context, BaseLoaderCallback callback) {
        boolean loaded = initDebug();
        // The callback runs before initAsync returns, unlike OpenCV's asynchronous loader, and
        // version is ignored.
        callback.onManagerConnected(loaded ? BaseLoaderCallback.SUCCESS : BaseLoaderCallback.INIT_FAILED);
        return loaded;
    }
}
