/*
 * Stand-in for the maker's native makeup engine's mask struct (double lid form, the maker's
 * scrambled names), which no registry serves: h alpha plane address (CV_8UC1), a width, b height,
 * c top-right, d bottom-right, e bottom-left, f top-left anchor (mask pixels), g slot index.
 */
package com.selfix.MakeupEngine;

import android.graphics.Point;

public class b_2 {

    public long h;
    public int a, b, g;
    public Point c = new Point(), d = new Point(), e = new Point(), f = new Point();
}
