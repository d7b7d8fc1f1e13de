/*
 * Tells whether the current window reports a display cutout. Only an Activity that has a window,
 * on Android 9 or later, can answer; every other case returns false.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.WindowInsets;

public class DeviceUtils {

    /**
     * Whether the screen has a cutout (notch), as the activity's window reports it (API 28+).
     * Other contexts and older systems have none.
     */
    public static boolean hasNotchDisplay(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && context instanceof Activity
                && ((Activity) context).getWindow() != null) {
            // getRootWindowInsets is null until the decor view is attached, so a call made before
            // the window is attached, early in onCreate for example, reports no cutout even on a
            // notched screen.
            WindowInsets insets = ((Activity) context).getWindow().getDecorView().getRootWindowInsets();
            return insets != null && insets.getDisplayCutout() != null;
        }
        return false;
    }
}
