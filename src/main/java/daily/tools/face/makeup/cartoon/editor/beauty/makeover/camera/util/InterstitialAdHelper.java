package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util;

import android.app.Activity;

import l.a.a_2;

/**
 * Stand-in for the interstitial ad and rate-us service, which is not available here: it shows
 * nothing and always answers no.
 */
public class InterstitialAdHelper {

    public static void show(Activity activity, boolean force, Object listener) {
        a_2.a("InterstitialAdHelper.show: no ad service, nothing shown");
    }

    public static boolean showRateUs(Activity activity, boolean force, Object listener) {
        a_2.a("InterstitialAdHelper.showRateUs: no rate-us service, nothing shown");
        return false;
    }

    public static boolean shouldShowRateUs(long lastShownMillis) {
        return false;
    }
}
