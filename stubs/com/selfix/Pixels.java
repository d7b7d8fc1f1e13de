/*
 * Stand-in helper for the maker's native engines, which no registry serves: the pixel work shared by
 * the stand-in engines (com.selfix.*, com.selfie.fix.engine.*), done with OpenCV.
 *
 * Mat addresses: the app hands the engines Mat.getNativeObjAddr(). OpenCV 4.5.1's Java Mat(long)
 * only stores the address, and Mat.finalize() calls n_delete(nativeObj), so a plain new Mat(addr)
 * would delete the caller's native Mat a second time when the wrapper is collected. mat(addr)
 * therefore returns a Borrowed Mat whose finalize() does nothing: it edits the caller's cv::Mat in
 * place (create/copyTo on it reallocate the caller's data as OpenCV does) and never frees it.
 */
package com.selfix;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public final class Pixels {

    private Pixels() {
    }

    /** A view of a Mat owned by the caller; it never deletes the native object. */
    private static final class Borrowed extends Mat {
        Borrowed(long addr) {
            super(addr);
        }

        @Override
        protected void finalize() {
        }
    }

    public static Mat mat(long addr) {
        return new Borrowed(addr);
    }

    /** Style bytes are RGB or RGBA; null when there is no colour. */
    public static Scalar color(byte[] c) {
        if (c == null || c.length < 3) return null;
        return new Scalar(c[0] & 255, c[1] & 255, c[2] & 255, c.length > 3 ? c[3] & 255 : 255);
    }

    public static double dist(PointF a, PointF b) {
        return Math.hypot(a.x - b.x, a.y - b.y);
    }

    public static PointF mid(PointF[] p, int from, int to) {
        float x = 0, y = 0;
        for (int i = from; i <= to; i++) {
            x += p[i].x;
            y += p[i].y;
        }
        return new PointF(x / (to - from + 1), y / (to - from + 1));
    }

    /** Box of points from..to, widened by padX/padY of its own size, clipped to the image. */
    public static Rect around(PointF[] p, int from, int to, double padX, double padY, Mat img) {
        double x0 = Double.MAX_VALUE, y0 = Double.MAX_VALUE, x1 = -Double.MAX_VALUE, y1 = -Double.MAX_VALUE;
        for (int i = from; i <= to; i++) {
            x0 = Math.min(x0, p[i].x);
            y0 = Math.min(y0, p[i].y);
            x1 = Math.max(x1, p[i].x);
            y1 = Math.max(y1, p[i].y);
        }
        double w = x1 - x0, h = y1 - y0;
        return clip(x0 - padX * w, y0 - padY * h, x1 + padX * w, y1 + padY * h, img);
    }

    public static Rect clip(double x0, double y0, double x1, double y1, Mat img) {
        int l = (int) Math.max(0, Math.floor(x0)), t = (int) Math.max(0, Math.floor(y0));
        int r = (int) Math.min(img.cols(), Math.ceil(x1)), b = (int) Math.min(img.rows(), Math.ceil(y1));
        return new Rect(l, t, Math.max(0, r - l), Math.max(0, b - t));
    }

    /** Landmarks plus the pupils 68-69; pupils left at 0,0 are taken as the eye centres. */
    public static PointF[] full(PointF[] src, int count) {
        PointF[] p = new PointF[70];
        for (int i = 0; i < 70; i++)
            p[i] = i < count && i < src.length ? new PointF(src[i].x, src[i].y) : new PointF();
        for (int k = 0; k < 2; k++)
            if (p[68 + k].x == 0 && p[68 + k].y == 0) p[68 + k] = mid(p, 36 + 6 * k, 41 + 6 * k);
        return p;
    }

    /** 0..1 CV_32FC1 mask of roi's size: polygon add filled, polygon cut (may be null) cleared, then feathered. */
    public static Mat region(PointF[] p, Rect roi, double feather, int[] add, int[] cut) {
        Mat m = Mat.zeros(roi.height, roi.width, CvType.CV_8UC1);
        Imgproc.fillPoly(m, polygon(p, add, roi), new Scalar(255));
        if (cut != null) Imgproc.fillPoly(m, polygon(p, cut, roi), new Scalar(0));
        return soft(m, feather);
    }

    public static int[] range(int from, int to) {
        int[] r = new int[to - from + 1];
        for (int i = 0; i < r.length; i++) r[i] = from + i;
        return r;
    }

    private static List<MatOfPoint> polygon(PointF[] p, int[] idx, Rect roi) {
        Point[] pts = new Point[idx.length];
        for (int i = 0; i < idx.length; i++) pts[i] = new Point(p[idx[i]].x - roi.x, p[idx[i]].y - roi.y);
        return Collections.singletonList(new MatOfPoint(pts));
    }

    /** 8-bit 0..255 mask to a blurred 0..1 float mask. */
    public static Mat soft(Mat m8, double feather) {
        Mat f = new Mat();
        m8.convertTo(f, CvType.CV_32F, 1 / 255.0);
        int k = ((int) Math.max(1, feather)) | 1;
        if (k > 1) Imgproc.GaussianBlur(f, f, new Size(k, k), 0);
        return f;
    }

    /** part = part + (target - part) * w * amount, part edited in place (any channel count). */
    public static void blend(Mat part, Mat target, Mat w, double amount) {
        amount = Math.max(0, Math.min(1, amount));
        if (amount == 0 || part.empty()) return;
        Mat a = new Mat(), b = new Mat(), ws = new Mat(), w3 = new Mat();
        part.convertTo(a, CvType.CV_32F);
        target.convertTo(b, CvType.CV_32F);
        w.convertTo(ws, CvType.CV_32F, amount);
        Core.merge(Collections.nCopies(part.channels(), ws), w3);
        Core.subtract(b, a, b);
        Core.multiply(b, w3, b);
        Core.add(a, b, a);
        a.convertTo(part, part.type());
        a.release();
        b.release();
        ws.release();
        w3.release();
    }

    /**
     * Lays colour c over roi through w. texture 0 paints the flat colour; texture 1 keeps the
     * pixels' own shading around the colour (target = pixel - mean + colour).
     */
    public static void tint(Mat img, Rect roi, Mat w, Scalar c, double amount, double texture) {
        if (c == null || roi.width <= 0 || roi.height <= 0) return;
        Mat part = img.submat(roi);
        Scalar mean = new Scalar(0, 0, 0, 0);
        if (texture > 0) {
            Mat m8 = new Mat();
            Core.compare(w, new Scalar(0.5), m8, Core.CMP_GT);
            if (Core.countNonZero(m8) > 0) mean = Core.mean(part, m8);
        }
        Mat target = new Mat();
        part.convertTo(target, CvType.CV_32F, texture);
        Core.add(target, new Scalar(c.val[0] - texture * mean.val[0], c.val[1] - texture * mean.val[1],
                c.val[2] - texture * mean.val[2], c.val[3] - texture * mean.val[3]), target);
        blend(part, target, w, amount);
        target.release();
    }

    /**
     * Local warp inside the disc (cx,cy,r), strongest at the centre: scales by sx/sy, turns by
     * angle (radians) and moves the content by (dx,dy). sx = sy = 1, angle = dx = dy = 0 is identity.
     */
    public static void deform(Mat img, double cx, double cy, double r, double sx, double sy,
                              double angle, double dx, double dy) {
        Rect roi = clip(cx - r, cy - r, cx + r + 1, cy + r + 1, img);
        if (r < 2 || roi.width <= 0 || roi.height <= 0) return;
        float[] mx = new float[roi.width * roi.height], my = new float[mx.length];
        for (int y = 0, i = 0; y < roi.height; y++) {
            for (int x = 0; x < roi.width; x++, i++) {
                double px = roi.x + x, py = roi.y + y, ox = px - cx, oy = py - cy;
                double d = Math.hypot(ox, oy) / r;
                if (d >= 1) {
                    mx[i] = (float) px;
                    my[i] = (float) py;
                    continue;
                }
                double w = (1 - d * d) * (1 - d * d);
                double qx = ox / (1 + (sx - 1) * w), qy = oy / (1 + (sy - 1) * w);
                double ca = Math.cos(-angle * w), sa = Math.sin(-angle * w);
                mx[i] = (float) (cx + qx * ca - qy * sa - dx * w);
                my[i] = (float) (cy + qx * sa + qy * ca - dy * w);
            }
        }
        Mat mapX = new Mat(roi.height, roi.width, CvType.CV_32FC1), mapY = new Mat(roi.height, roi.width, CvType.CV_32FC1);
        mapX.put(0, 0, mx);
        mapY.put(0, 0, my);
        Mat out = new Mat();
        Imgproc.remap(img, out, mapX, mapY, Imgproc.INTER_LINEAR, Core.BORDER_REPLICATE);
        out.copyTo(img.submat(roi));
        out.release();
        mapX.release();
        mapY.release();
    }

    /** Warps an alpha plane so that quad src (TL,TR,BR,BL) lands on quad dst, into a 0..1 mask of roi's size. */
    public static Mat warp(Mat alpha, Point[] src, Point[] dst, Rect roi) {
        Point[] d = new Point[4];
        for (int i = 0; i < 4; i++) d[i] = new Point(dst[i].x - roi.x, dst[i].y - roi.y);
        Mat m = Imgproc.getPerspectiveTransform(new MatOfPoint2f(src), new MatOfPoint2f(d));
        Mat out = new Mat();
        Imgproc.warpPerspective(alpha, out, m, roi.size(), Imgproc.INTER_LINEAR, Core.BORDER_CONSTANT, new Scalar(0));
        return soft(out, 1);
    }

    /** Where quad src (TL,TR,BR,BL) sends the four corners of a w x h image. */
    public static Point[] corners(Point[] src, Point[] dst, int w, int h) {
        Mat m = Imgproc.getPerspectiveTransform(new MatOfPoint2f(src), new MatOfPoint2f(dst));
        MatOfPoint2f c = new MatOfPoint2f(new Point(0, 0), new Point(w, 0), new Point(w, h), new Point(0, h));
        MatOfPoint2f out = new MatOfPoint2f();
        Core.perspectiveTransform(c, out, m);
        return out.toArray();
    }

    public static double area(Point[] q) {
        double a = 0;
        for (int i = 0; i < q.length; i++) a += q[i].x * q[(i + 1) % q.length].y - q[(i + 1) % q.length].x * q[i].y;
        return Math.abs(a) / 2;
    }

    public static Rect box(Point[] q, Mat img) {
        double x0 = Double.MAX_VALUE, y0 = Double.MAX_VALUE, x1 = -Double.MAX_VALUE, y1 = -Double.MAX_VALUE;
        for (Point p : q) {
            x0 = Math.min(x0, p.x);
            y0 = Math.min(y0, p.y);
            x1 = Math.max(x1, p.x);
            y1 = Math.max(y1, p.y);
        }
        return clip(x0, y0, x1, y1, img);
    }

    /** 0/255 mask of skin-coloured pixels (YCrCb box), for RGB or RGBA. */
    public static Mat skin(Mat rgb) {
        Mat ycc = new Mat(), m = new Mat();
        if (rgb.channels() == 4) {
            Imgproc.cvtColor(rgb, ycc, Imgproc.COLOR_RGBA2RGB);
            Imgproc.cvtColor(ycc, ycc, Imgproc.COLOR_RGB2YCrCb);
        } else {
            Imgproc.cvtColor(rgb, ycc, Imgproc.COLOR_RGB2YCrCb);
        }
        Core.inRange(ycc, new Scalar(40, 133, 77), new Scalar(255, 173, 127), m);
        ycc.release();
        return m;
    }

    /** Edge-keeping smooth of an 8-bit image. */
    public static Mat smooth(Mat src) {
        Mat out = new Mat();
        int d = Math.max(5, Math.min(15, Math.min(src.cols(), src.rows()) / 60));
        if (src.channels() == 4) {
            Imgproc.GaussianBlur(src, out, new Size(d | 1, d | 1), 0);
        } else {
            Imgproc.bilateralFilter(src, out, d, 60, d);
        }
        return out;
    }

    public static Mat sharpen(Mat src) {
        Mat blur = new Mat(), out = new Mat();
        Imgproc.GaussianBlur(src, blur, new Size(0, 0), 2.5);
        Core.addWeighted(src, 1.8, blur, -0.8, 0, out);
        blur.release();
        return out;
    }

    public static Mat lighten(Mat src, double s) {
        Mat out = new Mat();
        src.convertTo(out, -1, 1 + 0.25 * s, 30 * s);
        return out;
    }

    /** Less yellow, brighter: mixes toward grey and lifts. */
    public static Mat whiten(Mat src, double s) {
        Mat grey = new Mat(), grey3 = new Mat(), out = new Mat();
        boolean four = src.channels() == 4;
        Imgproc.cvtColor(src, grey, four ? Imgproc.COLOR_RGBA2GRAY : Imgproc.COLOR_RGB2GRAY);
        Imgproc.cvtColor(grey, grey3, four ? Imgproc.COLOR_GRAY2RGBA : Imgproc.COLOR_GRAY2RGB);
        Core.addWeighted(src, 1 - 0.7 * s, grey3, 0.7 * s, 0, out);
        out.convertTo(out, -1, 1 + 0.2 * s, 30 * s);
        grey.release();
        grey3.release();
        return out;
    }

    // ---- face parts, on 70 landmarks (see FaceResult) ----

    /** Both eyes: scale, turn (mirrored per eye) and move apart by apart x eye width. */
    public static void eyes(Mat img, PointF[] p, double sx, double sy, double angle, double apart) {
        for (int k = 0; k < 2; k++) {
            PointF c = mid(p, 36 + 6 * k, 41 + 6 * k);
            double ew = dist(p[36 + 6 * k], p[39 + 6 * k]);
            int side = k == 0 ? -1 : 1;
            deform(img, c.x, c.y, 1.2 * ew, sx, sy, -side * angle, side * apart * ew, 0);
        }
    }

    /** Lightens the eyes (36-47) by b. */
    public static void brightenEyes(Mat img, PointF[] p, double b) {
        for (int k = 0; k < 2; k++) {
            Rect roi = around(p, 36 + 6 * k, 41 + 6 * k, 0.3, 0.8, img);
            if (roi.width <= 0 || roi.height <= 0) continue;
            Mat w = region(p, roi, dist(p[36 + 6 * k], p[39 + 6 * k]) * 0.15, range(36 + 6 * k, 41 + 6 * k), null);
            Mat part = img.submat(roi);
            blend(part, lighten(part, 1), w, b);
        }
    }

    /** Pulls the jaw sides (width) and the chin (chin) toward the face centre. */
    public static void slim(Mat img, PointF[] p, double chin, double width) {
        double fw = dist(p[0], p[16]), fh = dist(p[27], p[8]), cx = mid(p, 0, 16).x;
        for (int i : new int[]{3, 4, 5, 11, 12, 13})
            deform(img, p[i].x, p[i].y, 0.3 * fw, 1, 1, 0, Math.signum(cx - p[i].x) * width * 0.15 * fw, 0);
        for (int i : new int[]{6, 7, 9, 10})
            deform(img, p[i].x, p[i].y, 0.25 * fw, 1, 1, 0, Math.signum(cx - p[i].x) * chin * 0.08 * fw, 0);
        deform(img, p[8].x, p[8].y, 0.3 * fw, 1, 1, 0, 0, -chin * 0.12 * fh);
    }

    /** Whitens the bright pixels between the inner lips (60-67). */
    public static void whitenTeeth(Mat img, PointF[] p, double s) {
        Rect roi = around(p, 60, 67, 0.1, 0.2, img);
        if (roi.width <= 0 || roi.height <= 0) return;
        Mat w = teeth(img, p, roi);
        Mat part = img.submat(roi);
        blend(part, whiten(part, 1), w, s);
    }

    public static Mat teeth(Mat img, PointF[] p, Rect roi) {
        Mat w = region(p, roi, 3, range(60, 67), null), grey = new Mat();
        Imgproc.cvtColor(img.submat(roi), grey, img.channels() == 4 ? Imgproc.COLOR_RGBA2GRAY : Imgproc.COLOR_RGB2GRAY);
        grey.convertTo(grey, CvType.CV_32F, 1 / 100.0, -0.6);
        Core.min(grey, new Scalar(1), grey);
        Core.max(grey, new Scalar(0), grey);
        Core.multiply(w, grey, w);
        return w;
    }

    /** Face area from jaw to forehead. */
    public static Rect face(PointF[] p, Mat img) {
        double fh = dist(p[27], p[8]);
        Rect r = around(p, 0, 26, 0.08, 0, img);
        return clip(r.x, r.y - 0.5 * fh, r.x + r.width, r.y + r.height, img);
    }

    /** Skin of the face (jaw + forehead, minus eyes, brows and mouth, skin-coloured only) as a 0..1 mask of roi. */
    public static Mat skinOf(Mat img, PointF[] p, Rect roi) {
        double fh = dist(p[27], p[8]);
        PointF[] q = new PointF[p.length + 10];
        System.arraycopy(p, 0, q, 0, p.length);
        for (int i = 0; i < 10; i++) q[70 + i] = new PointF(p[26 - i].x, (float) (p[26 - i].y - 0.5 * fh));
        int[] outline = new int[27];
        for (int i = 0; i < 17; i++) outline[i] = i;
        for (int i = 0; i < 10; i++) outline[17 + i] = 70 + i;
        Mat m = Mat.zeros(roi.height, roi.width, CvType.CV_8UC1);
        Imgproc.fillPoly(m, polygon(q, outline, roi), new Scalar(255));
        List<MatOfPoint> holes = new ArrayList<>();
        holes.addAll(polygon(p, range(36, 41), roi));
        holes.addAll(polygon(p, range(42, 47), roi));
        holes.addAll(polygon(p, range(48, 59), roi));
        Imgproc.fillPoly(m, holes, new Scalar(0));
        for (int k = 0; k < 2; k++)
            Imgproc.polylines(m, polygon(p, range(17 + 5 * k, 21 + 5 * k), roi), false, new Scalar(0),
                    Math.max(1, (int) (0.06 * fh)));
        Mat s = skin(img.submat(roi));
        Imgproc.dilate(s, s, Imgproc.getStructuringElement(Imgproc.MORPH_ELLIPSE, new Size(5, 5)));
        Core.bitwise_and(m, s, m);
        s.release();
        return soft(m, 0.04 * fh);
    }
}
