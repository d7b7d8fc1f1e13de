/*
 * Stand-in for the maker's native makeup engine's eyebrow anchor struct (the maker's scrambled
 * names), which no registry serves: a, b, c are the mask's left-cheek, chin and right-cheek
 * points in mask pixels.
 */
package com.selfix.MakeupEngine;

import android.graphics.Point;

public class a_2 {

    public Point a = new Point(), b = new Point(), c = new Point();
}
