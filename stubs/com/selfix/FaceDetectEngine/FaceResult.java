/*
 * Stand-in for the maker's native face engine's result struct, which no registry serves: one
 * detected face in current-bitmap pixels.
 */
package com.selfix.FaceDetectEngine;

import android.graphics.PointF;
import android.graphics.Rect;

public class FaceResult {

    public Shape shape = new Shape();

    public static class Shape {
        /** iBUG-68 plus pupils: 0-16 jaw, 17-26 brows, 27-35 nose, 36-47 eyes, 48-67 lips, 68-69 pupils. */
        public PointF[] points = Landmarks.points(70);
        /** The two pupil centres. */
        public PointF[] offsets = Landmarks.points(2);
        public Rect bounds = new Rect();
    }

    public void reset() {
        for (PointF p : shape.points) p.set(0, 0);
        for (PointF p : shape.offsets) p.set(0, 0);
        shape.bounds.setEmpty();
    }

    public void copyFrom(FaceResult other) {
        for (int i = 0; i < shape.points.length; i++) shape.points[i].set(other.shape.points[i]);
        for (int i = 0; i < shape.offsets.length; i++) shape.offsets[i].set(other.shape.offsets[i]);
        shape.bounds.set(other.shape.bounds);
    }
}
