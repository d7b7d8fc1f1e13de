/*
 * A single callback through which a tool reports the changed image region for redrawing.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects;

import android.graphics.Rect;

/**
 * Told by a tool which part of the image changed; null means the whole image. The listener
 * re-renders that part.
 */
public interface RectListener {
    void onRegionChanged(Rect rect);
}
