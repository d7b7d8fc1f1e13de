/*
 * Stand-in for the maker's native face engine's detector struct (eye liner and lash form), which no
 * registry serves: init() allocates shape.landmarks for the tool to fill.
 */
package com.selfix.FaceDetectEngine;

import android.graphics.PointF;

public class FaceDetector {

    public Shape shape;

    public static class Shape {
        public PointF[] landmarks = Landmarks.points(70);
    }

    public void init() {
        shape = new Shape();
    }
}
