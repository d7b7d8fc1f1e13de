/*
 * Sets the two arrows' visibility from whether the RecyclerView can scroll each way. It reflects
 * only the state at the time of the call, so it must be called again after each scroll or change
 * of content.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Shows the left arrow only while a horizontal strip can still scroll left, and the right arrow
 * only while it can still scroll right.
 */
public class ScrollArrows {

    public static void update(RecyclerView recyclerView, View leftArrow, View rightArrow) {
        // -1 asks about scrolling left and 1 about scrolling right; INVISIBLE rather than GONE
        // keeps each arrow's space, so the strip does not move when an arrow appears.
        leftArrow.setVisibility(recyclerView.canScrollHorizontally(-1) ? View.VISIBLE : View.INVISIBLE);
        rightArrow.setVisibility(recyclerView.canScrollHorizontally(1) ? View.VISIBLE : View.INVISIBLE);
    }
}
