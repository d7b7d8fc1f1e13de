/*
 * Stand-in for the maker's native makeup engine (SelfixApp.getEngine()), which no registry serves.
 * Written from its callers, with OpenCV. Calls without landmarks work on the face that
 * FaceEngine.landmarks gives; the overloads with detector structs use the landmarks in them.
 * Colours come from the style bytes (RGB or RGBA); colour calls blend them into the region the
 * landmarks give by their strength, shape calls (values -1..1, 0 = unchanged) warp the region.
 */
package com.selfix.MakeupEngine;

import android.graphics.PointF;

import com.selfix.FaceDetectEngine.Detector;
import com.selfix.FaceDetectEngine.FaceDetector;
import com.selfix.FaceDetectEngine.FaceEngine;
import com.selfix.FaceDetectEngine.FaceShape;
import com.selfix.FaceDetectEngine.EyeDetection;
import com.selfix.Pixels;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

public class MakeupEngine {

    private static final int LINER = 0, LASH = 1, SHADOW = 2, LID = 3;

    private Mat userSkin, teethMask;
    private Rect teethRoi;

    // ---- eyes: brightness and shape ----

    public void applyBrightness(long rgb, float b) {
        Mat img = Pixels.mat(rgb);
        for (PointF[] p : faces(img, null)) Pixels.brightenEyes(img, p, b);
    }

    public void applyEyeScale(long rgb, float s) {
        eyes(rgb, 1 + 0.4 * s, 1 + 0.4 * s, 0, 0);
    }

    public void applyEyeSize(long rgb, float v) {
        eyes(rgb, 1 + 0.3 * c(v), 1 + 0.3 * c(v), 0, 0);
    }

    public void applyEyeWidth(long rgb, float v) {
        eyes(rgb, 1 + 0.3 * c(v), 1, 0, 0);
    }

    public void applyEyeHeight(long rgb, float v) {
        eyes(rgb, 1, 1 + 0.4 * c(v), 0, 0);
    }

    public void applyEyeTilt(long rgb, float v) {
        eyes(rgb, 1, 1, 0.25 * c(v), 0);
    }

    public void applyEyeDistance(long rgb, float v) {
        eyes(rgb, 1, 1, 0, 0.2 * c(v));
    }

    private void eyes(long rgb, double sx, double sy, double angle, double apart) {
        Mat img = Pixels.mat(rgb);
        for (PointF[] p : faces(img, null)) Pixels.eyes(img, p, sx, sy, angle, apart);
    }

    // ---- eyebrow shape ----

    public void applyEyebrowThick(long rgb, float v) {
        brows(rgb, 0, c(v));
    }

    public void applyEyebrowLift(long rgb, float v) {
        brows(rgb, 1, c(v));
    }

    public void applyEyebrowShape(long rgb, float v) {
        brows(rgb, 2, c(v));
    }

    public void applyEyebrowTilt(long rgb, float v) {
        brows(rgb, 3, c(v));
    }

    public void applyEyebrowRaise(long rgb, float v) {
        brows(rgb, 4, c(v));
    }

    /** mode 0 thicker, 1 outer end up, 2 higher arch, 3 turn, 4 whole brow up. */
    private void brows(long rgb, int mode, double v) {
        Mat img = Pixels.mat(rgb);
        for (PointF[] p : faces(img, null)) {
            for (int k = 0; k < 2; k++) {
                PointF c = Pixels.mid(p, 17 + 5 * k, 21 + 5 * k), outer = p[k == 0 ? 17 : 26], arch = p[19 + 5 * k];
                double bw = Pixels.dist(p[17 + 5 * k], p[21 + 5 * k]);
                int side = k == 0 ? -1 : 1;
                switch (mode) {
                    case 0: Pixels.deform(img, c.x, c.y, 0.7 * bw, 1, 1 + 0.5 * v, 0, 0, 0); break;
                    case 1: Pixels.deform(img, outer.x, outer.y, 0.5 * bw, 1, 1, 0, 0, -0.2 * v * bw); break;
                    case 2: Pixels.deform(img, arch.x, arch.y, 0.45 * bw, 1, 1, 0, 0, -0.15 * v * bw); break;
                    case 3: Pixels.deform(img, c.x, c.y, 0.7 * bw, 1, 1, side * 0.25 * v, 0, 0); break;
                    default: Pixels.deform(img, c.x, c.y, 0.9 * bw, 1, 1, 0, 0, -0.25 * v * bw); break;
                }
            }
        }
    }

    public void slimFace(long rgb, float chin, float width) {
        Mat img = Pixels.mat(rgb);
        for (PointF[] p : faces(img, null)) Pixels.slim(img, p, c(chin), c(width));
    }

    // ---- eye makeup from asset masks ----

    public void applyEyeLiner(long rgb, MaskData[] masks, int count, byte[] color, float intensity) {
        eyeMakeup(rgb, null, specs(masks), count, color, intensity, LINER);
    }

    public void applyEyeLiner(long rgb, MaskData[] masks, int count, byte[] color, float intensity, FaceDetector[] det, int n) {
        eyeMakeup(rgb, points(det, n), specs(masks), count, color, intensity, LINER);
    }

    public void applyEyeLash(long rgb, MaskData[] masks, int count, byte[] color, float intensity) {
        eyeMakeup(rgb, null, specs(masks), count, color, intensity, LASH);
    }

    public void applyEyeLash(long rgb, MaskData[] masks, int count, byte[] color, float intensity, FaceDetector[] det, int n) {
        eyeMakeup(rgb, points(det, n), specs(masks), count, color, intensity, LASH);
    }

    public void applyEyeShadow(long rgb, MaskLayer[] masks, int count, byte[] color, float intensity) {
        eyeMakeup(rgb, null, specs(masks), count, color, intensity, SHADOW);
    }

    public void applyEyeShadow(long rgb, MaskLayer[] masks, int count, byte[] color, float intensity, Detector[] det, int n) {
        List<PointF[]> given = new ArrayList<>();
        for (int i = 0; i < n && i < det.length; i++) given.add(Pixels.full(det[i].landmarks.points, 68));
        eyeMakeup(rgb, given, specs(masks), count, color, intensity, SHADOW);
    }

    public void applyEyeDoubleLid(long rgb, LidMask[] masks, int count, byte[] color, float opacity) {
        eyeMakeup(rgb, null, specs(masks), count, color, opacity, LID);
    }

    public void applyEyeDoubleLid(long rgb, LidMask[] masks, int count, byte[] color, float opacity, EyeDetection[] det, int n) {
        eyeMakeup(rgb, points(det, n), specs(masks), count, color, opacity, LID);
    }

    /** One mask slot: alpha plane and its anchors TL, TR, BR, BL in mask pixels. */
    private static final class Spec {
        final long alpha;
        final Point[] quad;

        Spec(long alpha, android.graphics.Point tl, android.graphics.Point tr, android.graphics.Point br, android.graphics.Point bl) {
            this.alpha = alpha;
            quad = new Point[]{new Point(tl.x, tl.y), new Point(tr.x, tr.y), new Point(br.x, br.y), new Point(bl.x, bl.y)};
        }
    }

    private static Spec[] specs(MaskData[] m) {
        Spec[] s = new Spec[m.length];
        for (int i = 0; i < m.length; i++)
            if (m[i] != null) s[i] = new Spec(m[i].alphaAddr, m[i].topLeft, m[i].topRight, m[i].bottomRight, m[i].bottomLeft);
        return s;
    }

    private static Spec[] specs(MaskLayer[] m) {
        Spec[] s = new Spec[m.length];
        for (int i = 0; i < m.length; i++)
            if (m[i] != null) s[i] = new Spec(m[i].alphaAddress, m[i].topLeft, m[i].topRight, m[i].bottomRight, m[i].bottomLeft);
        return s;
    }

    private static Spec[] specs(LidMask[] m) {
        Spec[] s = new Spec[m.length];
        for (int i = 0; i < m.length; i++)
            if (m[i] != null) s[i] = new Spec(m[i].alphaAddress, m[i].topLeft, m[i].topRight, m[i].bottomRight, m[i].bottomLeft);
        return s;
    }

    /**
     * Slot 0 goes on the image-left eye (36-41), slot 1 on the other; with one mask, slot 0 goes
     * on both, mirrored for the second. The anchors land on the eye's box; a mask without anchors
     * is spread over the kind's area (liner round the lids, lashes above, shadow up to the brow,
     * double lid a band over the upper lid).
     */
    private void eyeMakeup(long rgb, List<PointF[]> given, Spec[] specs, int count, byte[] color, float amount, int kind) {
        Mat img = Pixels.mat(rgb);
        Scalar col = Pixels.color(color);
        if (col == null || count < 1) return;
        for (PointF[] p : faces(img, given)) {
            for (int k = 0; k < 2; k++) {
                Spec sp = specs[count >= 2 && specs.length > 1 ? k : 0];
                if (sp == null || sp.alpha == 0) continue;
                Mat alpha = Pixels.mat(sp.alpha);
                if (alpha.empty()) continue;
                double x0 = Double.MAX_VALUE, y0 = Double.MAX_VALUE, x1 = -Double.MAX_VALUE, y1 = -Double.MAX_VALUE, by = -Double.MAX_VALUE;
                for (int i = 36 + 6 * k; i <= 41 + 6 * k; i++) {
                    x0 = Math.min(x0, p[i].x);
                    x1 = Math.max(x1, p[i].x);
                    y0 = Math.min(y0, p[i].y);
                    y1 = Math.max(y1, p[i].y);
                }
                for (int i = 17 + 5 * k; i <= 21 + 5 * k; i++) by = Math.max(by, p[i].y);
                double ew = x1 - x0, eh = Math.max(y1 - y0, 0.3 * ew);
                Point[] src = sp.quad;
                double l, t, r, b;
                if (Pixels.area(src) >= 4) {
                    l = x0; t = y0; r = x1; b = y1;
                } else {
                    src = new Point[]{new Point(0, 0), new Point(alpha.cols(), 0), new Point(alpha.cols(), alpha.rows()), new Point(0, alpha.rows())};
                    switch (kind) {
                        case LINER: l = x0 - 0.15 * ew; t = y0 - 0.35 * eh; r = x1 + 0.15 * ew; b = y1 + 0.25 * eh; break;
                        case LASH: l = x0 - 0.2 * ew; t = y0 - 0.9 * eh; r = x1 + 0.2 * ew; b = y1 + 0.3 * eh; break;
                        case SHADOW: l = x0 - 0.2 * ew; t = by + 0.15 * (y0 - by); r = x1 + 0.2 * ew; b = y0 + 0.5 * eh; break;
                        default: l = x0; t = y0 - 0.8 * eh; r = x1; b = y0 + 0.3 * eh; break;
                    }
                }
                Point[] dst = {new Point(l, t), new Point(r, t), new Point(r, b), new Point(l, b)};
                if (count < 2 && k == 1) dst = new Point[]{dst[1], dst[0], dst[3], dst[2]};
                Rect roi = Pixels.box(Pixels.corners(src, dst, alpha.cols(), alpha.rows()), img);
                if (roi.width <= 0 || roi.height <= 0) continue;
                double texture = kind == SHADOW ? 0.8 : kind == LID ? 0.5 : 0;
                Pixels.tint(img, roi, Pixels.warp(alpha, src, dst, roi), col, amount, texture);
            }
        }
    }

    // ---- eyebrow colour ----

    /**
     * Maps the masks with their anchors a, b, c (left cheek, chin, right cheek) onto landmarks
     * 1, 8, 15 (or, without anchors, over the brows 17-26) and lays the colour through the base
     * alpha and the overlay alpha weighted by blend.
     */
    public void applyEyeBrow(long rgb, long baseAlpha, long overlayAlpha, BrowAnchors anchors, byte[] color, float intensity, float blend) {
        Mat img = Pixels.mat(rgb);
        Scalar col = Pixels.color(color);
        Mat base = Pixels.mat(baseAlpha);
        if (col == null || base.empty()) return;
        for (PointF[] p : faces(img, null)) {
            Point[] src = {new Point(anchors.leftCheek.x, anchors.leftCheek.y), new Point(anchors.chin.x, anchors.chin.y), new Point(anchors.rightCheek.x, anchors.rightCheek.y)};
            Point[] dst;
            if (Pixels.area(src) >= 4) {
                dst = new Point[]{new Point(p[1].x, p[1].y), new Point(p[8].x, p[8].y), new Point(p[15].x, p[15].y)};
            } else {
                Rect bb = Pixels.around(p, 17, 26, 0, 0, img);
                double bh = Math.max(bb.height, 0.12 * bb.width), l = bb.x - 0.08 * bb.width, r = bb.x + 1.08 * bb.width;
                double t = bb.y - 0.4 * bh, b = bb.y + bb.height + 0.4 * bh;
                src = new Point[]{new Point(0, 0), new Point(base.cols(), 0), new Point(0, base.rows())};
                dst = new Point[]{new Point(l, t), new Point(r, t), new Point(l, b)};
            }
            // the fourth corner of the parallelogram makes the perspective map the affine one
            src = new Point[]{src[0], src[1], src[2], new Point(src[0].x + src[2].x - src[1].x, src[0].y + src[2].y - src[1].y)};
            dst = new Point[]{dst[0], dst[1], dst[2], new Point(dst[0].x + dst[2].x - dst[1].x, dst[0].y + dst[2].y - dst[1].y)};
            Rect roi = Pixels.box(Pixels.corners(src, dst, base.cols(), base.rows()), img);
            if (roi.width <= 0 || roi.height <= 0) continue;
            Mat w = Pixels.warp(base, src, dst, roi);
            Mat over = overlayAlpha != 0 ? Pixels.mat(overlayAlpha) : null;
            if (over != null && !over.empty()) {
                Mat wo = Pixels.warp(over, src, dst, roi);
                Core.multiply(wo, new Scalar(blend), wo);
                Core.max(w, wo, w);
            }
            Pixels.tint(img, roi, w, col, intensity, 0.3);
        }
    }

    // ---- eye colour ----

    public void applyEyeColor(long rgb, long irisRgba, long overlayAlpha, byte[] color, float one, float opacity) {
        eyeColor(rgb, overlayAlpha, color, one * opacity, null);
    }

    public void applyEyeColor(long rgb, long irisRgba, long overlayAlpha, byte[] color, float one, float opacity, EyeDetection[] det, int n) {
        eyeColor(rgb, overlayAlpha, color, one * opacity, points(det, n));
    }

    /** Colours a disc round each pupil (68, 69), kept inside the eye outline and shaped by the overlay alpha. */
    private void eyeColor(long rgb, long overlayAlpha, byte[] color, float amount, List<PointF[]> given) {
        Mat img = Pixels.mat(rgb);
        Scalar col = Pixels.color(color);
        if (col == null) return;
        Mat over = overlayAlpha != 0 ? Pixels.mat(overlayAlpha) : null;
        for (PointF[] p : faces(img, given)) {
            for (int k = 0; k < 2; k++) {
                PointF c = p[68 + k];
                double r = 0.24 * Pixels.dist(p[36 + 6 * k], p[39 + 6 * k]);
                Rect roi = Pixels.clip(c.x - r, c.y - r, c.x + r, c.y + r, img);
                if (r < 1 || roi.width <= 0 || roi.height <= 0) continue;
                Mat w = Pixels.region(p, roi, 1, Pixels.range(36 + 6 * k, 41 + 6 * k), null);
                Mat disc = Mat.zeros(roi.height, roi.width, CvType.CV_8UC1);
                Imgproc.circle(disc, new Point(c.x - roi.x, c.y - roi.y), (int) Math.round(r), new Scalar(255), -1);
                Core.multiply(w, Pixels.soft(disc, 0.3 * r), w);
                if (over != null && !over.empty()) {
                    Mat o = new Mat();
                    Imgproc.resize(over, o, roi.size());
                    Core.multiply(w, Pixels.soft(o, 1), w);
                }
                Pixels.tint(img, roi, w, col, amount, 0.6);
            }
        }
    }

    // ---- lips ----

    public void applyLipColor(long rgb, byte[] color, float opacity, float strength, boolean smooth) {
        lips(rgb, color, opacity, strength, smooth, null);
    }

    public void applyLipColor(long rgb, byte[] color, float opacity, float strength, boolean smooth, FaceShape[] det, int n) {
        List<PointF[]> given = new ArrayList<>();
        for (int i = 0; i < n && i < det.length; i++) given.add(Pixels.full(det[i].landmarks.points, 68));
        lips(rgb, color, opacity, strength, smooth, given);
    }

    /** Colours the lips (48-59 minus 60-67), softer edges when smooth; strength x (0.5 + opacity). */
    private void lips(long rgb, byte[] color, float opacity, float strength, boolean smooth, List<PointF[]> given) {
        Mat img = Pixels.mat(rgb);
        Scalar col = Pixels.color(color);
        if (col == null) return;
        for (PointF[] p : faces(img, given)) {
            Rect roi = Pixels.around(p, 48, 59, 0.15, 0.3, img);
            if (roi.width <= 0 || roi.height <= 0) continue;
            double mw = Pixels.dist(p[48], p[54]);
            Mat w = Pixels.region(p, roi, (smooth ? 0.12 : 0.04) * mw, Pixels.range(48, 59), Pixels.range(60, 67));
            Pixels.tint(img, roi, w, col, strength * (0.5 + opacity), 1);
        }
    }

    // ---- skin ----

    /** Fills maskOut (CV_8UC1, image size) with the face's skin, 0..255. */
    public void getSkinMask(long rgb, long maskOut, float strength) {
        Mat img = Pixels.mat(rgb), m = Pixels.mat(maskOut);
        if (m.rows() != img.rows() || m.cols() != img.cols() || m.type() != CvType.CV_8UC1)
            m.create(img.rows(), img.cols(), CvType.CV_8UC1);
        m.setTo(new Scalar(0));
        for (PointF[] p : faces(img, null)) {
            Rect roi = Pixels.face(p, img);
            if (roi.width <= 0 || roi.height <= 0) continue;
            Pixels.skinOf(img, p, roi).convertTo(m.submat(roi), CvType.CV_8U, 255);
        }
    }

    /** Tints the face's skin. */
    public void applySkinColor(long rgb, byte[] color, float opacity, float strength) {
        Mat img = Pixels.mat(rgb);
        Scalar col = Pixels.color(color);
        if (col == null) return;
        for (PointF[] p : faces(img, null)) {
            Rect roi = Pixels.face(p, img);
            if (roi.width <= 0 || roi.height <= 0) continue;
            Pixels.tint(img, roi, Pixels.skinOf(img, p, roi), col, strength * (0.5 + opacity), 1);
        }
    }

    /** Keeps the user-painted skin mask (CV_8UC1) for applySkinColorInMask. */
    public void setSkinMask(long alpha) {
        userSkin = Pixels.mat(alpha).clone();
    }

    /** Tints through the kept user-painted mask. */
    public void applySkinColorInMask(long rgb, byte[] color, float opacity, float strength) {
        Mat img = Pixels.mat(rgb);
        Scalar col = Pixels.color(color);
        if (col == null || userSkin == null || userSkin.rows() != img.rows() || userSkin.cols() != img.cols()) return;
        Pixels.tint(img, new Rect(0, 0, img.cols(), img.rows()), Pixels.soft(userSkin, 1), col, strength * (0.5 + opacity), 1);
    }

    // ---- teeth ----

    /** Works out the teeth mask of the full-size source for whitenTeeth. */
    public void prepareTeeth(long previewRgb, long srcRgb) {
        Mat src = Pixels.mat(srcRgb);
        teethMask = null;
        for (PointF[] p : faces(src, null)) {
            teethRoi = Pixels.around(p, 60, 67, 0.1, 0.2, src);
            if (teethRoi.width > 0 && teethRoi.height > 0) teethMask = Pixels.teeth(src, p, teethRoi);
        }
    }

    public void whitenTeeth(long rgb, float s) {
        Mat img = Pixels.mat(rgb);
        if (teethMask != null && teethRoi.x + teethRoi.width <= img.cols() && teethRoi.y + teethRoi.height <= img.rows()) {
            Mat part = img.submat(teethRoi);
            Pixels.blend(part, Pixels.whiten(part, 1), teethMask, s);
            return;
        }
        for (PointF[] p : faces(img, null)) Pixels.whitenTeeth(img, p, s);
    }

    // ---- faces ----

    private static List<PointF[]> faces(Mat img, List<PointF[]> given) {
        if (given != null) return given;
        List<PointF[]> l = new ArrayList<>();
        PointF[] p = FaceEngine.landmarks(img);
        if (p != null) l.add(p);
        return l;
    }

    private static List<PointF[]> points(FaceDetector[] det, int n) {
        List<PointF[]> l = new ArrayList<>();
        for (int i = 0; i < n && i < det.length; i++) l.add(Pixels.full(det[i].shape.landmarks, 68));
        return l;
    }

    private static List<PointF[]> points(EyeDetection[] det, int n) {
        List<PointF[]> l = new ArrayList<>();
        for (int i = 0; i < n && i < det.length; i++) {
            PointF[] p = Pixels.full(det[i].face.landmarks, 68);
            for (int k = 0; k < 2; k++)
                if (det[i].face.pupils[k].x != 0 || det[i].face.pupils[k].y != 0) p[68 + k].set(det[i].face.pupils[k].x, det[i].face.pupils[k].y);
            l.add(p);
        }
        return l;
    }

    private static double c(double v) {
        return Math.max(-1, Math.min(1, v));
    }
}
