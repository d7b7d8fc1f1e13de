package org.opencv.android;

import android.content.Context;
import android.widget.Toast;

import timber.log.Timber;

/**
 * Stand-in for OpenCV's org.opencv.android.BaseLoaderCallback (not served with openpnp's OpenCV),
 * not the real library: the status that OpenCVLoader.initAsync reports. The default handling of a
 * failure logs it and shows a short toast instead of the real class's dialog.
 */
public abstract class BaseLoaderCallback {
    public static final int SUCCESS = 0;
    /**
     * Only these two status codes exist here; OpenCV's class also defines MARKET_ERROR,
     * INSTALL_CANCELED and others.
     */
    public static final int INIT_FAILED = 0xff;

    protected final Context mAppContext;

    public BaseLoaderCallback(Context context) {
        mAppContext = context;
    }

    public void onManagerConnected(int status) {
        if (status != SUCCESS) {
            Timber.e("OpenCV initialization failed, status %s", status);
            Toast.makeText(mAppContext, "OpenCV initialization failed", Toast.LENGTH_SHORT).show();
        }
    }
}
