/*
 * Stand-in for the maker's native JniTools library, which no registry serves: the brush tools'
 * pixel work (focus blur, eye bulge, push reshape, teeth-whitening mask and mix, smooth, details)
 * done with OpenCV on the caller's Mats.
 */
package com.selfie.fix.engine.JniTools;

import com.selfix.Pixels;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Rect;

public class JniTools {

    /** dst = src inside r1, blurred beyond r2, blended linearly between. */
    public static void blurFilter(long src, long dst, long blurred, float cx, float cy, float r1, float r2) {
        Mat s = Pixels.mat(src), d = Pixels.mat(dst), b = Pixels.mat(blurred);
        int w = s.cols(), h = s.rows();
        float[] m = new float[w * h];
        float span = Math.max(1e-3f, r2 - r1);
        for (int y = 0, i = 0; y < h; y++)
            for (int x = 0; x < w; x++, i++)
                m[i] = Math.max(0, Math.min(1, ((float) Math.hypot(x - cx, y - cy) - r1) / span));
        Mat wm = new Mat(h, w, CvType.CV_32FC1);
        wm.put(0, 0, m);
        s.copyTo(d);
        Pixels.blend(d, b, wm, 1);
        wm.release();
    }

    /** Bulges the disc of radius at (x, y). */
    public static void eyeScaleTool(long rgb, int radius, int x, int y) {
        Pixels.deform(Pixels.mat(rgb), x, y, radius, 1.3, 1.3, 0, 0, 0);
    }

    /** Pushes the content at (x, y) along (dx, dy); the callers' offsets are small, so they are magnified. */
    public static void reshapeTool(long rgb, int radius, int dx, int dy, int x, int y) {
        double tx = dx * 6.0, ty = dy * 6.0, len = Math.hypot(tx, ty), cap = 0.4 * radius;
        if (len > cap) {
            tx *= cap / len;
            ty *= cap / len;
        }
        Pixels.deform(Pixels.mat(rgb), x, y, radius, 1, 1, 0, tx, ty);
    }

    public static void teethWhitenDrawToMask(long mask, long erase, float radius, int x, int y) {
        dab(Pixels.mat(mask), radius, x, y, true);
    }

    public static void teethWhitenEraseToMask(long mask, long erase, float radius, int x, int y) {
        dab(Pixels.mat(mask), radius, x, y, false);
    }

    /** Raises (draw) or lowers (erase) the 0..1 float mask in a soft disc. */
    private static void dab(Mat mask, float radius, int x, int y, boolean draw) {
        Rect roi = Pixels.clip(x - radius, y - radius, x + radius + 1, y + radius + 1, mask);
        if (radius <= 0 || roi.width <= 0 || roi.height <= 0) return;
        Mat part = mask.submat(roi);
        float[] v = new float[roi.width * roi.height];
        part.get(0, 0, v);
        for (int j = 0, i = 0; j < roi.height; j++)
            for (int k = 0; k < roi.width; k++, i++) {
                float f = Math.max(0, Math.min(1, 1.5f * (1 - (float) Math.hypot(roi.x + k - x, roi.y + j - y) / radius)));
                v[i] = draw ? Math.max(v[i], f) : Math.min(v[i], 1 - f);
            }
        part.put(0, 0, v);
    }

    /** Whitens whitened (a copy of the source) in place; the preview is not needed. */
    public static void teethWhitenMapImage(long preview, long whitened) {
        Mat w = Pixels.mat(whitened);
        Pixels.whiten(w, 1).copyTo(w);
    }

    /** dst = src x (1 - mask) + whitened x mask, on ROIs. */
    public static void teethWhitenMixing(long src, long whitened, long mask, long dst) {
        Mat d = Pixels.mat(dst);
        Pixels.mat(src).copyTo(d);
        Pixels.blend(d, Pixels.mat(whitened), Pixels.mat(mask), 1);
    }

    /** result = src mixed with its whitened self through the mask. */
    public static void teethWhitenMergeMask(long src, long mask, long result) {
        Mat s = Pixels.mat(src), r = Pixels.mat(result);
        Mat white = Pixels.whiten(s, 1);
        s.copyTo(r);
        Pixels.blend(r, white, Pixels.mat(mask), 1);
        white.release();
    }

    public static void detailsFilter(long rgb) {
        Mat img = Pixels.mat(rgb);
        Pixels.sharpen(img).copyTo(img);
    }

    public static void smoothFilterNew(long rgb) {
        Mat img = Pixels.mat(rgb);
        Pixels.smooth(img).copyTo(img);
    }
}
