/*
 * Stand-in for the maker's native makeup engine's mask struct (double lid form), which no
 * registry serves: the alpha plane's address (CV_8UC1), its size, the slot index and the
 * top-right, bottom-right, bottom-left and top-left anchors (mask pixels).
 */
package com.selfix.MakeupEngine;

import android.graphics.Point;

public class LidMask {

    public long alphaAddress;
    public int width, height, index;
    public Point topRight = new Point(), bottomRight = new Point(), bottomLeft = new Point(), topLeft = new Point();
}
