/*
 * Stand-in for the maker's native face engine's detector struct (eye colour and double lid form,
 * the maker's own scrambled names), which no registry serves: a() allocates a.b (landmarks) and
 * a.c (pupils, int a = x, b = y).
 */
package com.selfix.FaceDetectEngine;

import android.graphics.PointF;

public class c_2 {

    public Face a;

    public static class Face {
        public PointF[] b = Landmarks.points(70);
        public Pupil[] c = {new Pupil(), new Pupil()};
    }

    public static class Pupil {
        public int a, b;
    }

    public void a() {
        a = new Face();
    }
}
