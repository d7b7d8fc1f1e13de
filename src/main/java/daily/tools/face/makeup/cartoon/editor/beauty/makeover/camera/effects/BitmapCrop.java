/*
 * Cuts a rectangular region out of a bitmap with Bitmap.createBitmap, taking the offset from
 * rect's left and top and the size from its width and height.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class BitmapCrop {

    /**
     * A new bitmap holding the part of src inside rect; rect must lie inside src.
     */
    public static Bitmap cropBitmap(Bitmap src, Rect rect) {
        return Bitmap.createBitmap(src, rect.left, rect.top, rect.width(), rect.height());
    }
}
