/*
 * Geometry helper: tells whether a point falls inside the ellipse that fills a rectangle, by
 * scaling the offset from the centre by the two half-axes.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util;

import android.graphics.PointF;
import android.graphics.RectF;

public class OvalUtils {

    /**
     * Whether the point lies inside (or on) the ellipse inscribed in the rectangle:
     * ((x - cx) / rx)^2 + ((y - cy) / ry)^2 <= 1. An empty rectangle holds no point.
     */
    public static boolean isPointInOval(PointF point, RectF oval) {
        float rx = oval.width() / 2f;
        float ry = oval.height() / 2f;
        if (rx <= 0 || ry <= 0) {
            return false;
        }
        // For the oval (0, 0, 200, 100): rx 100, ry 50, centre (100, 50). Point (180, 50) gives
        // 0.64, inside; point (180, 90) gives 0.8² + 0.8² = 1.28, outside, though it lies within
        // the rectangle.
        float dx = (point.x - oval.centerX()) / rx;
        float dy = (point.y - oval.centerY()) / ry;
        return dx * dx + dy * dy <= 1f;
    }
}
