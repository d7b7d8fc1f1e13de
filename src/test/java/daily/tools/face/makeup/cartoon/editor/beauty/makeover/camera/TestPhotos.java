/*
 * Draws synthetic face pictures on a Canvas and saves them as JPEG files. Each face is a
 * skin-coloured oval with two dark eye ovals and a red mouth oval on a blue background. All sizes
 * are proportions of the picture, so any size gives the same layout.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Photo-like test pictures: faces (skin ovals with eyes and a mouth) on a background. */
public final class TestPhotos {
    private TestPhotos() {
    }

    /** A w x h picture with `faces` faces side by side (0 gives a plain background). */
    public static Bitmap withFaces(int w, int h, int faces) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(60, 90, 140));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (int i = 0; i < faces; i++) {
            // For w 600, h 800 and one face: cx 300, cy 360, rx = min(230.8, 176) = 176, ry 228.8,
            // so the face spans x 124 to 476 and y 131.2 to 588.8. With two faces the centres are
            // at 150 and 450 and rx is 115.4; with 0 faces the loop never runs, so nothing divides
            // by zero.
            float cx = w * (i + 0.5f) / faces, cy = h * 0.45f, rx = Math.min(w / (2.6f * faces), h * 0.22f), ry = rx * 1.3f;
            paint.setColor(Color.rgb(224, 172, 138));
            canvas.drawOval(new RectF(cx - rx, cy - ry, cx + rx, cy + ry), paint);
            paint.setColor(Color.rgb(40, 30, 30));
            // Eyes sit 0.45 rx either side of centre and 0.15 ry above it; er is 12% of rx, about
            // 21 for rx 176, and each eye is 0.6 times as tall as it is wide.
            float ey = cy - ry * 0.15f, er = rx * 0.12f;
            canvas.drawOval(new RectF(cx - rx * 0.45f - er, ey - er * 0.6f, cx - rx * 0.45f + er, ey + er * 0.6f), paint);
            canvas.drawOval(new RectF(cx + rx * 0.45f - er, ey - er * 0.6f, cx + rx * 0.45f + er, ey + er * 0.6f), paint);
            paint.setColor(Color.rgb(150, 50, 60));
            // The mouth is 0.7 rx wide and runs from 0.45 ry to 0.6 ry below the centre.
            canvas.drawOval(new RectF(cx - rx * 0.35f, cy + ry * 0.45f, cx + rx * 0.35f, cy + ry * 0.6f), paint);
        }
        return bitmap;
    }

    /** Writes the picture as a JPEG file in dir and returns it. */
    public static File save(Bitmap bitmap, File dir, String name) throws IOException {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 95 JPEG is lossy, so the saved pixels differ slightly from the bitmap; an
            // existing file of the same name is overwritten.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }
}
