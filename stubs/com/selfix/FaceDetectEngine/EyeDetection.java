/*
 * Stand-in for the maker's native face engine's detector struct (eye colour and double lid form),
 * which no registry serves: allocate() makes face.landmarks and face.pupils.
 */
package com.selfix.FaceDetectEngine;

import android.graphics.PointF;

public class EyeDetection {

    public Face face;

    public static class Face {
        public PointF[] landmarks = Landmarks.points(70);
        public Pupil[] pupils = {new Pupil(), new Pupil()};
    }

    public static class Pupil {
        public int x, y;
    }

    public void allocate() {
        face = new Face();
    }
}
