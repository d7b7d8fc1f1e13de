/*
 * Builds a horizontal list of toggleable filter items from paired icon and label resource arrays,
 * and reports the checked state of every item whenever one is tapped. initFilters must run before
 * any tap or arrow click, because it creates the item list and the adapter that the scroll math
 * reads widths from. The adapter calls back into onSelect, which flips one item and sends the
 * whole state array to the CheckedListener. When arrows are enabled, their clicks step the list
 * left or right by whole items.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.beautify;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.R;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.adapters.MagicFilterAdapter;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.HorizontalRecyclerView;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.listener.CheckedListener;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.listener.ItemSelectListener;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.tab.MagicFilterItem;

import java.util.ArrayList;

public class MagicFilterController implements ItemSelectListener, View.OnClickListener {
    private Context context;
    private WindowManager windowManager;
    private CheckedListener listener;

    public MagicFilterController(Context context, WindowManager windowManager,
                                 HorizontalRecyclerView horizontalRecyclerView,
                                 CheckedListener listener,
                                 ImageView arrowLeft, ImageView arrowRight, boolean hasArrowMagicFilter) {
        this.context = context;
        this.windowManager = windowManager;
        this.recyclerView = horizontalRecyclerView;
        this.listener = listener;
        this.arrowLeft = arrowLeft;
        this.arrowRight = arrowRight;
        this.hasArrow = hasArrowMagicFilter;
    }

    private HorizontalRecyclerView recyclerView;
    private ArrayList<MagicFilterItem> filterItems;
    private MagicFilterAdapter adapter;

    /**
     * Scrolls back to the start of the item before the one at the left edge. Example with item
     * width 100: offset 250 gives currentPos 1, newOffset 100 and a scroll of -150; an aligned
     * offset of 200 scrolls -100, exactly one item.
     */
    private void scrollLeft() {
        int offset = recyclerView.computeHorizontalScrollOffset();
        int currentPos = offset / adapter.getItemWidth() - 1;
        int newOffset = currentPos * adapter.getItemWidth();

        int scrollVal = newOffset - offset;
        recyclerView.smoothScrollBy(scrollVal, 0);
    }

    private void scrollRight() {
        // margin is how far the element width falls short of a multiple of the item width; with
        // item width 100 and element width 350 it is 50.
        int margin = adapter.getItemWidth() - adapter.getElementWidth() % adapter.getItemWidth();

        int offset = recyclerView.computeHorizontalScrollOffset();
        int currentPos = offset / adapter.getItemWidth() + 1;
        int newOffset = currentPos * adapter.getItemWidth();

        // The modulo keeps the step under one item and the check below turns 0 into a full item,
        // so offset plus element width ends on an item boundary. Example: offset 220 gives
        // (300-220+50)%100 = 30, ending at 250+350 = 600; offset 250 gives 0, raised to 100.
        int scrollVal = (newOffset - offset + margin) % adapter.getItemWidth();
        if (scrollVal <= 0) {
            scrollVal += adapter.getItemWidth();
        }
        recyclerView.smoothScrollBy(scrollVal, 0);
    }

    private ImageView arrowLeft;
    private ImageView arrowRight;
    private boolean hasArrow;

    public void initFilters() {
        // The two arrays are read in parallel by index; the loop length comes from the icon array,
        // so the label array needs at least as many entries. Labels hold string resource
        // references resolved through getString.
        TypedArray ta = context.getResources().obtainTypedArray(R.array.magicFilterIcons);
        TypedArray tn = context.getResources().obtainTypedArray(R.array.magicFilterLabels);

        filterItems = new ArrayList<>();
        for (int i = 0; i < ta.length(); i++) {
            MagicFilterItem item = new MagicFilterItem(context.getString(tn.getResourceId(i, 0)),
                    ta.getResourceId(i, 0));
            // Every filter starts checked.
            item.checked = true;
            filterItems.add(item);
        }

        adapter = new MagicFilterAdapter(context, windowManager, filterItems, this,
                recyclerView);
        recyclerView.setAdapter(adapter);

        // Arrow clicks reach onClick only when arrows are enabled; otherwise the arrow views are
        // left untouched.
        if (hasArrow) {
            arrowLeft.setOnClickListener(this);
            arrowRight.setOnClickListener(this);
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // The TypedArrays are recycled only after every resource id has been read from them.
        ta.recycle();
        tn.recycle();
    }

    @Override
    public void onClick(View view) {
        // Dispatches on view id, so only the two arrow ids do anything; any other view passed in
        // is ignored.
        switch (view.getId()) {
            case R.id.iv_arrow_left:
                scrollLeft();
                break;
            case R.id.iv_arrow_right:
                scrollRight();
                break;
        }
    }

    @Override
    public void onSelect(View view, int position) {
        // Toggle one item, redraw all rows, then send a fresh snapshot. Example: three filters all
        // checked, tapping position 1 reports [true, false, true].
        filterItems.get(position).checked = !filterItems.get(position).checked;

        adapter.notifyDataSetChanged();

        if (listener != null) {
            // A new array is built on each tap, so the listener can keep it without seeing later
            // toggles.
            boolean[] checks = new boolean[filterItems.size()];
            for (int i = 0; i < checks.length; i++) {
                checks[i] = filterItems.get(i).checked;
            }
            listener.onCheckedChanged(checks);
        }
    }
}
