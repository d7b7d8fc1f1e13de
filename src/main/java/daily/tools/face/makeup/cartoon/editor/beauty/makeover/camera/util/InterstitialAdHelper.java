/*
 * Offers the calls of an ad and rate-us service but does nothing behind them. show only logs,
 * showRateUs logs and returns false, shouldShowRateUs always returns false. None of the arguments
 * is read, so a listener passed in is never called.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util;

import android.app.Activity;

import timber.log.Timber;

/**
 * Stand-in for the interstitial ad and rate-us service, which is not available here: it shows
 * nothing and always answers no.
 */
public class InterstitialAdHelper {

    public static void show(Activity activity, boolean force, Object listener) {
        Timber.d("InterstitialAdHelper.show: no ad service, nothing shown");
    }

    public static boolean showRateUs(Activity activity, boolean force, Object listener) {
        Timber.d("InterstitialAdHelper.showRateUs: no rate-us service, nothing shown");
        return false;
    }

    public static boolean shouldShowRateUs(long lastShownMillis) {
        return false;
    }
}
