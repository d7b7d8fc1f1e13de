/*
 * Two ways to colour icons: a colour filter on an ImageView, which leaves the view's drawable
 * alone, and a tinted copy of a resource drawable that can be used anywhere without changing other
 * users of that resource.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Colours icons: an ImageView's image, or a fresh copy of a drawable resource.
 */
public class ImageTint {

    /** Paints the view's image in the given colour, keeping its shape (its alpha). */
    public static void setTint(ImageView imageView, int color) {
        // The filter belongs to the view, so a new image set on the view is drawn in the same
        // colour until the filter is cleared.
        imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /** A tinted copy of the drawable; the shared resource drawable itself is left untouched. */
    public static Drawable getTintedDrawable(Context context, int drawableRes, int color) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        if (drawable == null) {
            // A null from the lookup is passed on, so callers must handle a null result.
            return null;
        }
        // Drawables from one resource share state, so mutate() gives this one its own before
        // tinting, and the tint does not spread to them; wrap lets the tint work on older API
        // levels too.
        Drawable tinted = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(tinted, color);
        return tinted;
    }
}
