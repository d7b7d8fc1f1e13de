/*
 * Answers API-level questions by comparing Build.VERSION.SDK_INT with platform version codes, so
 * callers can check the version before using newer framework calls.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util;

import android.os.Build;

public class ApiLevelHelper {

    public static boolean isApi14OrNewer() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * JELLY_BEAN_MR1 is API level 17 (Activity.isDestroyed).
     */
    public static boolean isAtLeastJellyBeanMr1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }
}
