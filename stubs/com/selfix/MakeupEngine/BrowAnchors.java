/*
 * Stand-in for the maker's native makeup engine's eyebrow anchor struct, which no registry
 * serves: the mask's left-cheek, chin and right-cheek points in mask pixels.
 */
package com.selfix.MakeupEngine;

import android.graphics.Point;

public class BrowAnchors {

    public Point leftCheek = new Point(), chin = new Point(), rightCheek = new Point();
}
