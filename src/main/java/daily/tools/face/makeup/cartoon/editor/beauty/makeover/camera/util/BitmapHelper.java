/*
 * Turns a style index into three RGB bytes for the makeup engine: indexes below the palette size
 * pick a fixed palette colour, higher ones a colour registered through getCustomIndex. The picked
 * colours live in a static list that only grows, so an index once handed out keeps naming the same
 * colour for the life of the process. Also renders any drawable into a bitmap.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * Colour bytes for the makeup engine and a drawable-to-bitmap helper.
 */
public class BitmapHelper {

    /**
     * Palette of the colour strip, in the order of R.array.lipColorMatte (entry i is swatch i).
     * Used by every tool that takes a colour from the strip.
     */
    private static final int[] STYLE_COLORS = {
            0xC2185B, 0xE53935, 0xD81B60, 0xF06292, 0xFF7043, 0xA1887F,
            0x8D6E63, 0x5D4037, 0x6A1B9A, 0x1E88E5, 0x43A047, 0x212121
    };

    /**
     * Colours picked with the colour picker; style index STYLE_COLORS.length + i is entry i.
     */
    private static final ArrayList<Integer> CUSTOM_COLORS = new ArrayList<>();

    /**
     * The style index of a picked colour, for the tools that take a style index.
     */
    public static int getCustomIndex(int color) {
        // contains and indexOf compare Integers by value, so picking the same colour twice reuses
        // its entry. With the 12 palette colours, the first new colour gets 12, a second distinct
        // one 13, and the first again 12.
        if (!CUSTOM_COLORS.contains(color)) {
            CUSTOM_COLORS.add(color);
        }
        return STYLE_COLORS.length + CUSTOM_COLORS.indexOf(color);
    }

    /**
     * RGB bytes of style entry index. -1 (no style picked yet) and any index outside the palette
     * and the picked colours give null, which the engine takes as "no colour".
     */
    public static byte[] getStyleBytes(int index) {
        // The upper bound counts the picked colours, so index 12 is valid only after one custom
        // colour has been registered.
        if (index < 0 || index >= STYLE_COLORS.length + CUSTOM_COLORS.size()) {
            return null;
        }
        int color = index < STYLE_COLORS.length ? STYLE_COLORS[index] : CUSTOM_COLORS.get(index - STYLE_COLORS.length);
        // Shifts and byte casts keep the low 8 bits of each channel and drop anything above red,
        // so alpha is ignored: 0x123456 gives the bytes 0x12, 0x34, 0x56. Java bytes are signed,
        // so channels above 0x7F read as negative but keep their bits.
        return new byte[]{(byte) (color >> 16), (byte) (color >> 8), (byte) color};
    }

    /**
     * The eye liner's and eye lash's colour: the same strip, so the same bytes.
     */
    public static byte[] getEyeBytes(int index) {
        return getStyleBytes(index);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // The drawable's own bitmap is returned, so changing or recycling it affects the drawable
        // as well.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // getIntrinsicWidth and getIntrinsicHeight give -1 for drawables without a size, such as
        // plain colours; clamping to 1 keeps createBitmap, which rejects sizes of 0 or less,
        // working and yields a 1x1 bitmap.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // This changes the bounds of the drawable passed in, which stay changed after the call.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
