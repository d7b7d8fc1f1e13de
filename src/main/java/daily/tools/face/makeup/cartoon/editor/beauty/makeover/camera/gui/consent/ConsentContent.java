/*
 * Reads the app's label and icon from its own ApplicationInfo through the PackageManager, so the
 * dialog header follows what the manifest declares.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.consent;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * The consent dialog's header: the app's name and its launcher icon.
 */
class ConsentContent {

    /**
     * loadLabel returns a CharSequence that may be styled; toString drops any styling.
     */
    static String getTitle(Context appContext) {
        ApplicationInfo info = appContext.getApplicationInfo();
        return info.loadLabel(appContext.getPackageManager()).toString();
    }

    static Bitmap getLogo(Context appContext) {
        Drawable icon = appContext.getApplicationInfo().loadIcon(appContext.getPackageManager());
        // Drawables without an intrinsic size report -1. The floor of 1 keeps createBitmap from
        // getting a zero or negative size and yields a 1×1 logo in that case.
        int width = Math.max(1, icon.getIntrinsicWidth());
        int height = Math.max(1, icon.getIntrinsicHeight());
        Bitmap logo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(logo);
        icon.setBounds(0, 0, width, height);
        icon.draw(canvas);
        return logo;
    }
}
