/*
 * Stand-in for the maker's native image engine (SelfixApp.getImageEngine()), which no registry
 * serves: eye-bag reduction on the face FaceEngine.landmarks gives, with OpenCV.
 */
package com.selfix.MakeupEngine;

import android.graphics.PointF;

import com.selfix.FaceDetectEngine.FaceEngine;
import com.selfix.Pixels;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class ImageEngine {

    /** Smooths and lightens the band under each lower lid (40-41, 46-47) by s. */
    public void reduceEyeBags(long rgb, float s) {
        Mat img = Pixels.mat(rgb);
        PointF[] p = FaceEngine.landmarks(img);
        if (p == null) return;
        for (int k = 0; k < 2; k++) {
            PointF c = Pixels.mid(p, 36 + 6 * k, 41 + 6 * k);
            double ew = Pixels.dist(p[36 + 6 * k], p[39 + 6 * k]);
            double cy = Math.max(p[40 + 6 * k].y, p[41 + 6 * k].y) + 0.3 * ew;
            Rect roi = Pixels.clip(c.x - 0.8 * ew, cy - 0.4 * ew, c.x + 0.8 * ew, cy + 0.4 * ew, img);
            if (ew < 2 || roi.width <= 0 || roi.height <= 0) continue;
            Mat m = Mat.zeros(roi.height, roi.width, CvType.CV_8UC1);
            Imgproc.ellipse(m, new Point(c.x - roi.x, cy - roi.y), new Size(0.6 * ew, 0.22 * ew), 0, 0, 360, new Scalar(255), -1);
            Mat part = img.submat(roi);
            Pixels.blend(part, Pixels.lighten(Pixels.smooth(part), 0.5), Pixels.soft(m, 0.25 * ew), 0.9 * s);
        }
    }
}
