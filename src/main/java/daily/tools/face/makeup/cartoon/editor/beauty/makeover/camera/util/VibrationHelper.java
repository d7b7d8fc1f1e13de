/*
 * Vibrates the device for a given time through a Vibrator that is fetched on first use and cached
 * in a static field, which cancelVibration then stops.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

public class VibrationHelper {

    /**
     * Taken from whichever Context first calls vibrate and kept for the life of the process.
     */
    private static Vibrator vibrator;

    public static void vibrate(Context context, int milliseconds) {
        if (vibrator == null) {
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }

        // API 26 and later use a one-shot VibrationEffect at the default amplitude; older versions
        // use the duration-only call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            VibrationEffect vibrationEffect = VibrationEffect.createOneShot(milliseconds,
                    VibrationEffect.DEFAULT_AMPLITUDE);
            vibrator.vibrate(vibrationEffect);
        } else {
            vibrator.vibrate(milliseconds);
        }
    }

    public static void cancelVibration() {
        if (vibrator != null) {
            vibrator.cancel();
        }
    }
}
