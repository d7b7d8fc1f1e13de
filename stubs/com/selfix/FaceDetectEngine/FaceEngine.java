/*
 * Stand-in for the maker's native face engine (detection, tracking, lips/nose reshape, magic),
 * which no registry serves. Written from its callers, with OpenCV:
 * - detection looks for skin-coloured regions (YCrCb) of face-like size, shape and fill, lays the
 *   70 landmarks on each region's box and moves them onto the eye holes and the mouth hole it
 *   finds, where the region has them;
 * - tracking re-detects and refines the given faces in place, and remembers the face so that the
 *   single-face apply calls know where it is; landmarks stay in the photo's own frame (rotation
 *   and mirror undone), as the app keeps them, and the apply calls turn them onto the bitmap;
 * - the apply calls warp or filter the face region their landmarks give.
 */
package com.selfix.FaceDetectEngine;

import android.graphics.PointF;
import android.graphics.Rect;

import com.selfix.Pixels;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.FaceDataStore;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class FaceEngine {

    /** The 70 landmarks in a unit face box (forehead top at y 0, chin at y 1). */
    private static final float[] TX = new float[70], TY = new float[70];

    static {
        for (int i = 0; i <= 16; i++) {
            TX[i] = (float) (0.5 - 0.5 * Math.cos(Math.PI * i / 16));
            TY[i] = (float) (0.38 + 0.62 * Math.sin(Math.PI * i / 16));
        }
        for (int k = 0; k <= 4; k++) {
            TX[17 + k] = 0.12f + 0.08f * k;
            TX[22 + k] = 0.56f + 0.08f * k;
            TY[17 + k] = TY[26 - k] = (float) (0.29 - 0.04 * Math.sin(Math.PI * k / 4));
        }
        for (int i = 0; i < 4; i++) {
            TX[27 + i] = 0.5f;
            TY[27 + i] = 0.40f + 0.08f * i;
        }
        float[] nx = {0.41f, 0.45f, 0.5f, 0.55f, 0.59f}, ny = {0.68f, 0.70f, 0.71f, 0.70f, 0.68f};
        for (int i = 0; i < 5; i++) {
            TX[31 + i] = nx[i];
            TY[31 + i] = ny[i];
        }
        float[] ex = {-1, -1 / 3f, 1 / 3f, 1, 1 / 3f, -1 / 3f}, ey = {0, -1, -1, 0, 1, 1};
        for (int k = 0; k < 2; k++)
            for (int i = 0; i < 6; i++) {
                TX[36 + 6 * k + i] = 0.30f + 0.4f * k + 0.1f * ex[i];
                TY[36 + 6 * k + i] = 0.40f + 0.035f * ey[i];
            }
        for (int k = 0; k < 12; k++) {
            double a = k <= 6 ? Math.PI - k * Math.PI / 6 : -(k - 6) * Math.PI / 6;
            TX[48 + k] = (float) (0.5 + 0.17 * Math.cos(a));
            TY[48 + k] = (float) (0.82 - (a >= 0 ? 0.05 : 0.06) * Math.sin(a));
        }
        for (int k = 0; k < 8; k++) {
            double a = k <= 4 ? Math.PI - k * Math.PI / 4 : -(k - 4) * Math.PI / 4;
            TX[60 + k] = (float) (0.5 + 0.12 * Math.cos(a));
            TY[60 + k] = (float) (0.82 - 0.015 * Math.sin(a));
        }
        TX[68] = 0.30f;
        TX[69] = 0.70f;
        TY[68] = TY[69] = 0.40f;
    }

    private static PointF[] tracked;
    private static int trackedW, trackedH;
    private Mat magicSmooth, magicSkin;

    /** Finds the faces in an RGB image, largest first; returns how many it wrote into out. */
    public int detectFaces(long rgb, FaceResult[] out) {
        Mat img = Pixels.mat(rgb);
        List<FaceResult> found = find(img, 0, false);
        int n = Math.min(found.size(), out.length);
        for (int i = 0; i < n; i++) {
            if (out[i] == null) out[i] = new FaceResult();
            out[i].copyFrom(found.get(i));
        }
        remember(n > 0 ? out[0] : null, img);
        return n;
    }

    /** Re-detection of given faces (after a crop, rotation or flip): same as trackFaces. */
    public int detectFaces(long rgb, FaceResult[] faces, int count, int rotationDegrees, boolean mirrored) {
        return track(rgb, faces, count, rotationDegrees, mirrored);
    }

    public void trackFaces(long rgb, FaceResult[] faces, int count, int rotationDegrees, boolean mirrored) {
        track(rgb, faces, count, rotationDegrees, mirrored);
    }

    /**
     * Each face takes the detected face nearest to its old centre (when that centre lies in the
     * new box); a face with no landmarks yet takes the next detected one. Faces with no match keep
     * their landmarks. Returns how many were refined.
     */
    private int track(long rgb, FaceResult[] faces, int count, int rotationDegrees, boolean mirrored) {
        Mat img = Pixels.mat(rgb);
        List<FaceResult> found = find(img, rotationDegrees, mirrored);
        boolean[] used = new boolean[found.size()];
        int refined = 0;
        FaceResult first = null;
        for (int i = 0; i < Math.min(count, faces.length); i++) {
            FaceResult f = faces[i];
            if (f == null) continue;
            if (first == null) first = f;
            PointF c = Pixels.mid(f.shape.points, 0, 67);
            boolean empty = c.x == 0 && c.y == 0;
            int best = -1;
            double bestD = Double.MAX_VALUE;
            for (int j = 0; j < found.size(); j++) {
                if (used[j]) continue;
                Rect b = found.get(j).shape.bounds;
                double d = Math.hypot(b.exactCenterX() - c.x, b.exactCenterY() - c.y);
                if (empty ? best < 0 : (b.contains((int) c.x, (int) c.y) && d < bestD)) {
                    best = j;
                    bestD = d;
                }
            }
            if (best >= 0) {
                used[best] = true;
                f.copyFrom(found.get(best));
                refined++;
            }
        }
        remember(first, img);
        return refined;
    }

    private static void remember(FaceResult f, Mat img) {
        if (f == null) {
            tracked = null;
            return;
        }
        tracked = Pixels.full(f.shape.points, 70);
        trackedW = img.cols();
        trackedH = img.rows();
    }

    /**
     * The face the single-face apply calls work on, in img's pixels: the selected face of
     * FaceDataStore (which tracking refines in place and the landmark editor moves), else the last
     * tracked one; null when there is none.
     */
    public static PointF[] landmarks(Mat img) {
        FaceDataStore store = FaceDataStore.getInstance();
        FaceResult sel = null;
        try {
            sel = store.getSelectedFaceResult();
        } catch (RuntimeException ignored) {
            // no face list yet
        }
        PointF[] p = null;
        if (sel != null && store.getCurrentBitmap() != null && !store.getCurrentBitmap().isRecycled()) {
            // from the photo's frame onto the current bitmap, turned and mirrored as the store says
            int w = store.getCurrentBitmap().getWidth(), h = store.getCurrentBitmap().getHeight();
            int rot = ((store.rotationDegrees % 360) + 360) % 360;
            PointF[] turned = Pixels.full(sel.shape.points, 70);
            PointF c = Pixels.mid(turned, 0, 67);
            if (c.x != 0 || c.y != 0)
                for (PointF q : turned) q.set(back(q, rot, store.mirrored, w, h, rot == 90 || rot == 270 ? h : w));
            p = scaled(turned, w, h, img);
        }
        if (p == null && tracked != null)
            p = scaled(tracked, trackedW, trackedH, img);
        return p;
    }

    private static PointF[] scaled(PointF[] points, int w, int h, Mat img) {
        PointF[] p = Pixels.full(points, 70);
        PointF c = Pixels.mid(p, 0, 67);
        if ((c.x == 0 && c.y == 0) || img.empty() || w <= 0 || h <= 0) return null;
        float sx = img.cols() / (float) w, sy = img.rows() / (float) h;
        for (PointF q : p) q.set(q.x * sx, q.y * sy);
        return p;
    }

    // ---- detection ----

    /**
     * Detects in the upright view (rotation undone, then the mirror). Results stay in that frame,
     * the photo's own, which the app keeps landmarks in (FaceDataStore's rotation and mirror say
     * how the current bitmap lies).
     */
    static List<FaceResult> find(Mat img, int rotationDegrees, boolean mirrored) {
        int rot = ((rotationDegrees % 360) + 360) % 360;
        Mat up = img;
        if (rot == 90 || rot == 180 || rot == 270) {
            up = new Mat();
            Core.rotate(img, up, rot == 90 ? Core.ROTATE_90_COUNTERCLOCKWISE : rot == 180 ? Core.ROTATE_180 : Core.ROTATE_90_CLOCKWISE);
        }
        if (mirrored) {
            Mat f = new Mat();
            Core.flip(up, f, 1);
            up = f;
        }
        return findUpright(up);
    }

    private static PointF back(PointF p, int rot, boolean mirrored, int W, int H, int uw) {
        float u = mirrored ? uw - 1 - p.x : p.x, v = p.y;
        switch (rot) {
            case 90: return new PointF(W - 1 - v, u);
            case 180: return new PointF(W - 1 - u, H - 1 - v);
            case 270: return new PointF(v, H - 1 - u);
            default: return new PointF(u, v);
        }
    }

    private static List<FaceResult> findUpright(Mat rgb) {
        List<FaceResult> faces = new ArrayList<>();
        List<Integer> areas = new ArrayList<>();
        if (rgb.empty()) return faces;
        double s = Math.min(1.0, 320.0 / Math.max(rgb.cols(), rgb.rows()));
        Mat small = new Mat();
        Imgproc.resize(rgb, small, new Size(Math.max(1, Math.round(rgb.cols() * s)), Math.max(1, Math.round(rgb.rows() * s))), 0, 0, Imgproc.INTER_AREA);
        int sw = small.cols(), sh = small.rows();
        Mat skin = Pixels.skin(small);
        Imgproc.morphologyEx(skin, skin, Imgproc.MORPH_OPEN, Imgproc.getStructuringElement(Imgproc.MORPH_ELLIPSE, new Size(3, 3)));
        Mat labels = new Mat(), stats = new Mat(), cents = new Mat();
        int n = Imgproc.connectedComponentsWithStats(skin, labels, stats, cents, 8, CvType.CV_32S);
        for (int i = 1; i < n; i++) {
            int x = (int) stats.get(i, Imgproc.CC_STAT_LEFT)[0], y = (int) stats.get(i, Imgproc.CC_STAT_TOP)[0];
            int w = (int) stats.get(i, Imgproc.CC_STAT_WIDTH)[0], h = (int) stats.get(i, Imgproc.CC_STAT_HEIGHT)[0];
            int area = (int) stats.get(i, Imgproc.CC_STAT_AREA)[0];
            double aspect = h / (double) w;
            if (area < Math.max(120, 0.004 * sw * sh) || (w >= 0.97 * sw && h >= 0.97 * sh)
                    || aspect < 0.75 || aspect > 2.6 || area < 0.35 * w * h) continue;
            int bh = (int) Math.min(h, 1.45 * w);
            // holes: what the region's outline encloses that is not skin (eyes, brows, mouth)
            Mat comp = new Mat(), filled = Mat.zeros(sh, sw, CvType.CV_8UC1), holes = new Mat();
            Core.compare(labels, new Scalar(i), comp, Core.CMP_EQ);
            List<MatOfPoint> outline = new ArrayList<>();
            Imgproc.findContours(comp.clone(), outline, new Mat(), Imgproc.RETR_EXTERNAL, Imgproc.CHAIN_APPROX_SIMPLE);
            Imgproc.drawContours(filled, outline, -1, new Scalar(255), -1);
            Core.subtract(filled, comp, holes);
            Mat hb = holes.submat(new org.opencv.core.Rect(x, y, w, bh));
            Mat hl = new Mat(), hs = new Mat(), hc = new Mat();
            int hn = Imgproc.connectedComponentsWithStats(hb, hl, hs, hc, 8, CvType.CV_32S);
            double mouthA = 0;
            double[] m = null;
            double[][] hole = new double[hn][];
            for (int j = 1; j < hn; j++) {
                double a = hs.get(j, Imgproc.CC_STAT_AREA)[0], hx = hc.get(j, 0)[0], hy = hc.get(j, 1)[0];
                hole[j] = new double[]{a, hx, hy};
                if (a >= 2 && a <= 0.08 * w * bh && hy > 0.62 * bh && hy <= 0.97 * bh && hx > 0.25 * w && hx < 0.75 * w && a > mouthA) {
                    mouthA = a;
                    m = new double[]{hx, hy};
                }
            }
            double[] e0 = eye(hole, w, bh, true), e1 = eye(hole, w, bh, false);

            PointF[] p = new PointF[70];
            for (int k = 0; k < 70; k++) p[k] = new PointF(x + TX[k] * w, y + TY[k] * bh);
            if (e0 != null && e1 != null) {
                // similarity that puts the template's eye centres on the found eyes
                double fx = e1[0] - e0[0], fy = e1[1] - e0[1], tx = p[69].x - p[68].x, ty = p[69].y - p[68].y;
                double k = Math.hypot(fx, fy) / Math.hypot(tx, ty), ang = Math.atan2(fy, fx) - Math.atan2(ty, tx);
                if (fx > 0.2 * w && k > 0.6 && k < 1.6 && Math.abs(ang) < 0.6) {
                    double ca = Math.cos(ang) * k, sa = Math.sin(ang) * k, ox = x + e0[0], oy = y + e0[1];
                    float px0 = p[68].x, py0 = p[68].y;
                    for (PointF q : p) {
                        double dx = q.x - px0, dy = q.y - py0;
                        q.set((float) (ox + dx * ca - dy * sa), (float) (oy + dx * sa + dy * ca));
                    }
                }
            }
            if (m != null) {
                PointF lc = Pixels.mid(p, 48, 59);
                float dx = (float) (x + m[0] - lc.x), dy = (float) (y + m[1] - lc.y);
                if (Math.abs(dx) < 0.15 * w && Math.abs(dy) < 0.15 * bh)
                    for (int k = 48; k <= 67; k++) p[k].offset(dx, dy);
            }
            FaceResult f = new FaceResult();
            for (int k = 0; k < 70; k++) f.shape.points[k].set((float) (p[k].x / s), (float) (p[k].y / s));
            f.shape.offsets[0].set(f.shape.points[68]);
            f.shape.offsets[1].set(f.shape.points[69]);
            f.shape.bounds.set((int) (x / s), (int) (y / s), (int) Math.ceil((x + w) / s), (int) Math.ceil((y + bh) / s));
            int at = 0;
            while (at < areas.size() && areas.get(at) >= area) at++;
            areas.add(at, area);
            faces.add(at, f);
        }
        return faces;
    }

    /**
     * Centre of the largest hole on one side of the eye band (28-62 % of the box height), merged
     * with the holes next to it (an iris or pupil can split the eye into pieces).
     */
    private static double[] eye(double[][] hole, int w, int bh, boolean left) {
        double[] seed = null;
        for (double[] h : hole)
            if (h != null && h[0] >= 2 && h[0] <= 0.08 * w * bh && h[2] >= 0.28 * bh && h[2] <= 0.62 * bh
                    && (h[1] < 0.5 * w) == left && (seed == null || h[0] > seed[0])) seed = h;
        if (seed == null) return null;
        double a = 0, x = 0, y = 0;
        for (double[] h : hole)
            if (h != null && Math.abs(h[1] - seed[1]) < 0.12 * w && Math.abs(h[2] - seed[2]) < 0.06 * bh) {
                a += h[0];
                x += h[0] * h[1];
                y += h[0] * h[2];
            }
        return new double[]{x / a, y / a};
    }

    // ---- lips and nose ----

    public void applyLipsSize(long rgb, float v) {
        lips(rgb, 1 + 0.35 * v, 1 + 0.35 * v);
    }

    public void applyLipsHeight(long rgb, float v) {
        lips(rgb, 1, 1 + 0.4 * v);
    }

    public void applyLipsWidth(long rgb, float v) {
        lips(rgb, 1 + 0.3 * v, 1);
    }

    private void lips(long rgb, double sx, double sy) {
        Mat img = Pixels.mat(rgb);
        PointF[] p = landmarks(img);
        if (p == null) return;
        PointF c = Pixels.mid(p, 48, 59);
        Pixels.deform(img, c.x, c.y, 0.8 * Pixels.dist(p[48], p[54]), sx, sy, 0, 0, 0);
    }

    public void applyNoseSize(long rgb, float v) {
        nose(rgb, 30, 1.0, 1 + 0.3 * v, 1 + 0.3 * v, 0);
    }

    public void applyNoseWidth(long rgb, float v) {
        nose(rgb, 33, 0.9, 1 + 0.35 * v, 1, 0);
    }

    public void applyNoseNarrow(long rgb, float v) {
        nose(rgb, 28, 0.7, 1 - 0.35 * v, 1, 0);
    }

    public void applyNoseLift(long rgb, float v) {
        nose(rgb, 33, 0.8, 1, 1, -0.25 * v);
    }

    public void applyNoseTip(long rgb, float v) {
        nose(rgb, 30, 0.5, 1 + 0.35 * v, 1 + 0.35 * v, 0);
    }

    /** Warp around landmark at, radius r x nose width; lift moves it up by lift x nose width. */
    private void nose(long rgb, int at, double r, double sx, double sy, double lift) {
        Mat img = Pixels.mat(rgb);
        PointF[] p = landmarks(img);
        if (p == null) return;
        double nw = Pixels.dist(p[31], p[35]);
        Pixels.deform(img, p[at].x, p[at].y, r * nw * 1.2, sx, sy, 0, 0, lift * nw);
    }

    // ---- magic: seven sub-effects, one per toggle ----

    /** Keeps the face's skin mask of the colour image for applyMagic. */
    public void prepareMagic(long colorRgb, long src) {
        Mat c = Pixels.mat(colorRgb);
        PointF[] p = landmarks(c);
        magicSkin = p == null ? null : Pixels.skinOf(c, p, new org.opencv.core.Rect(0, 0, c.cols(), c.rows()));
    }

    /** Keeps a smoothed copy of the source for applyMagic. */
    public void prepareMagicSource(long src) {
        magicSmooth = Pixels.smooth(Pixels.mat(src));
    }

    /**
     * Toggles: 0 smooth skin, 1 brighten skin, 2 bigger eyes, 3 slimmer face, 4 brighter eyes,
     * 5 whiter teeth, 6 sharper details; intensity 0.13..0.65 sets how strong.
     */
    public void applyMagic(long rgb, boolean[] enabled, float intensity) {
        Mat img = Pixels.mat(rgb);
        PointF[] p = landmarks(img);
        if (p == null) return;
        double s = Math.min(1, intensity / 0.65);
        org.opencv.core.Rect all = new org.opencv.core.Rect(0, 0, img.cols(), img.rows());
        Mat skin = magicSkin != null && magicSkin.size().equals(img.size()) ? magicSkin : Pixels.skinOf(img, p, all);
        if (on(enabled, 0)) {
            Mat sm = magicSmooth != null && magicSmooth.size().equals(img.size()) && magicSmooth.type() == img.type() ? magicSmooth : Pixels.smooth(img);
            Pixels.blend(img, sm, skin, 0.9 * s);
        }
        if (on(enabled, 1)) Pixels.blend(img, Pixels.lighten(img, 0.6), skin, 0.6 * s);
        if (on(enabled, 2)) Pixels.eyes(img, p, 1 + 0.15 * s, 1 + 0.15 * s, 0, 0);
        if (on(enabled, 3)) Pixels.slim(img, p, 0.4 * s, 0.4 * s);
        if (on(enabled, 4)) Pixels.brightenEyes(img, p, 0.6 * s);
        if (on(enabled, 5)) Pixels.whitenTeeth(img, p, s);
        if (on(enabled, 6)) {
            org.opencv.core.Rect r = Pixels.face(p, img);
            Mat part = img.submat(r);
            Core.addWeighted(part, 1 - 0.6 * s, Pixels.sharpen(part), 0.6 * s, 0, part);
        }
    }

    private static boolean on(boolean[] enabled, int i) {
        return enabled != null && i < enabled.length && enabled[i];
    }
}
