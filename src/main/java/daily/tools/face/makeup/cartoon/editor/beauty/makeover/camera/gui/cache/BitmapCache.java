/*
 * An LruCache of bitmaps keyed by strings that counts each entry by its byte count, so maxSize is
 * a byte budget.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

public class BitmapCache extends LruCache<String, Bitmap> {

    public BitmapCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return value.getByteCount();
    }
}
