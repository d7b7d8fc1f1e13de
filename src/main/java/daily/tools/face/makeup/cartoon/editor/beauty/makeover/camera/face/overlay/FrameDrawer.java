/*
 * Three static helpers with no shared state. cropRegion picks a pixel square around a touch point
 * in an OpenCV Mat. roundedFrame cuts any bitmap into a round thumbnail with a ring. drawDot
 * paints a translucent disc with an opaque rim.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.face.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;

import org.opencv.core.Mat;
import org.opencv.core.Rect;

/**
 * Drawing helpers for the brush tools' magnifier (faceView) and the brush marker.
 */
public class FrameDrawer {

    /**
     * The magnifier area around (x, y): a square of side 2r, r = min(width, height) / 24,
     * centred on the point and moved inside the image.
     */
    public static Rect cropRegion(Mat image, int x, int y) {
        int width = image.cols();
        int height = image.rows();
        // Example: a 1200×900 image gives r = 37 (900 / 24, integer division), so side = 74.
        // Images under 24 pixels on their short side give r = 0 and an empty Rect.
        int r = Math.min(width, height) / 24;
        int side = r * 2;
        // Clamping to width - side first and to 0 second keeps the square inside the image: x = 10
        // gives left = 0, and x = 1190 gives 1126 instead of 1153.
        int left = Math.max(0, Math.min(x - r, width - side));
        int top = Math.max(0, Math.min(y - r, height - side));
        return new Rect(left, top, side, side);
    }

    /**
     * A round copy of bitmap with a white ring, for the magnifier. Returns null without a bitmap.
     */
    public static Bitmap roundedFrame(Bitmap bitmap, Context context) {
        if (bitmap == null) {
            return null;
        }
        // Non-square bitmaps are not scaled. The shader draws from their top-left corner, so only
        // the top-left size × size square shows.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap framed = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(framed);
        // The ring is 2 dp in pixels, e.g. 4 px at density 2.
        float ring = 2 * context.getResources().getDisplayMetrics().density;
        float radius = size / 2f;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The image circle stops at radius - ring. The ring, stroked on radius - ring / 2, then
        // covers exactly the band from radius - ring to radius.
        canvas.drawCircle(radius, radius, radius - ring, paint);

        Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setColor(Color.WHITE);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(ring);
        canvas.drawCircle(radius, radius, radius - ring / 2, ringPaint);
        return framed;
    }

    /**
     * The brush marker at (x, y); the canvas is already in image coordinates.
     */
    public static void drawDot(Canvas canvas, int x, int y, int radius) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        // Alpha 100 of 255 gives a translucent fill. The same Paint is then turned into an opaque
        // 3-pixel stroke for the rim, so the fill has to be drawn first.
        paint.setAlpha(100);
        canvas.drawCircle(x, y, radius, paint);
        paint.setAlpha(255);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        canvas.drawCircle(x, y, radius, paint);
    }
}
