package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Colour bytes for the makeup engine and a drawable-to-bitmap helper.
 */
public class BitmapHelper {

    /**
     * Palette of the colour strip, in the order of R.array.lipColorMatte (entry i is swatch i).
     * Used by the lip, brow, eye colour, double lid, shadow and skin tools.
     */
    private static final int[] STYLE_COLORS = {
            0xC2185B, 0xE53935, 0xD81B60, 0xF06292, 0xFF7043, 0xA1887F,
            0x8D6E63, 0x5D4037, 0x6A1B9A, 0x1E88E5, 0x43A047, 0x212121
    };

    /**
     * Palette of the eye liner and eye lash tools.
     */
    private static final int[] EYE_COLORS = {
            0x000000, 0x3E2723, 0x1A237E, 0x004D40, 0x4A148C, 0x795548
    };

    /**
     * RGB bytes of style entry index. -1 (no style picked yet) and any index outside the palette
     * give null, which the engine takes as "no colour".
     */
    public static byte[] getStyleBytes(int index) {
        return toBytes(STYLE_COLORS, index);
    }

    /**
     * RGB bytes of eye entry index; null for -1 or an index outside the palette.
     */
    public static byte[] getEyeBytes(int index) {
        return toBytes(EYE_COLORS, index);
    }

    private static byte[] toBytes(int[] palette, int index) {
        if (index < 0 || index >= palette.length) {
            return null;
        }
        int color = palette[index];
        return new byte[]{(byte) (color >> 16), (byte) (color >> 8), (byte) color};
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
