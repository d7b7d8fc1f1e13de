/*
 * Stand-in for the maker's native makeup engine's mask struct (eye liner and lash form), which no
 * registry serves: an alpha plane (CV_8UC1) with its four anchors in mask pixels and its slot.
 */
package com.selfix.MakeupEngine;

import android.graphics.Point;

public class MaskData {

    public long alphaAddr;
    public int width, height, index;
    public Point topRight = new Point(), bottomRight = new Point(), bottomLeft = new Point(), topLeft = new Point();
}
