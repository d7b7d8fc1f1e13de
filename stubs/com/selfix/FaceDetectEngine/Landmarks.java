/*
 * Stand-in for the maker's native face engine's landmark block, which no registry serves: the
 * points a tool copies in for the engine (Detector.landmarks, FaceShape.landmarks).
 */
package com.selfix.FaceDetectEngine;

import android.graphics.PointF;

public class Landmarks {

    public PointF[] points = points(70);

    static PointF[] points(int n) {
        PointF[] p = new PointF[n];
        for (int i = 0; i < n; i++) p[i] = new PointF();
        return p;
    }
}
