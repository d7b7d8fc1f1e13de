/*
 * A RecyclerView that defaults to a left-to-right linear layout and exposes its own size and top
 * edge under Element names, so other code can position against it.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A horizontal strip of items. "Element" is the strip itself: its width spans the items, and its
 * height is the side of a square item.
 */
public class HorizontalRecyclerView extends RecyclerView {

    public HorizontalRecyclerView(Context context) {
        this(context, null);
    }

    public HorizontalRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A layout manager given in the layout is kept; otherwise the strip runs horizontally.
        if (getLayoutManager() == null) {
            setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        }
    }

    public int getElementWidth() {
        // Like getWidth, this returns 0 until the strip has been laid out.
        return getWidth();
    }

    public int getElementHeight() {
        return getHeight();
    }

    public int getElementTop() {
        // This is the top edge relative to the parent view, not to the screen.
        return getTop();
    }

    /**
     * Brings the item at position into view.
     */
    public void setSelectedPosition(int position) {
        // Scrolls the item into view without animation. It does not mark the item as selected in
        // any way.
        scrollToPosition(position);
    }
}
