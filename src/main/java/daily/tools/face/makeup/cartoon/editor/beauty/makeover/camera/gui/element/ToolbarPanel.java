/*
 * Fills one horizontal RecyclerView with one of three kinds of list. Lip-colour swatches come from
 * a resource array through LipColorAdapter. Bitmap thumbnails or generated colour circles use
 * ImageFilterAdapter, and labelled thumbnails use FilterTextAdapter. The panel is the
 * ItemClickListener of each adapter. Each callback scrolls the tapped item near the left edge,
 * moves the selection highlight and forwards to the outer listener. listMode and the lip and thumb
 * indexes record which list is shown and where to scroll back when a list is rebuilt. Optional
 * arrow buttons scroll one element at a time.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.R;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.BeautyTool;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.adapters.FilterTextAdapter;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.adapters.ImageFilterAdapter;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.adapters.LipColorAdapter;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.listener.ItemClickListener;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.tab.BitmapItem;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.tab.LabeledBitmapItem;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.tab.TabItem;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.BitmapHelper;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.ScrollArrows;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.pattern.NamedCount;

import java.util.ArrayList;

import timber.log.Timber;

public class ToolbarPanel implements ItemClickListener, View.OnClickListener {

    private Context context;
    private BeautyTool toolsType;

    private WindowManager windowManager;
    private ArrayList<TabItem> colorItems;
    private ArrayList<BitmapItem> bitmapItems;
    private ArrayList<LabeledBitmapItem> labeledItems;

    private LipColorAdapter colorAdapter;
    private ImageFilterAdapter bitmapAdapter;
    private FilterTextAdapter thumbAdapter;

    private HorizontalRecyclerView recyclerView;

    /**
     * Only unclickedColor gets -1 here. Both are reloaded from resources before each adapter is
     * built.
     */
    private int clickedColor, unclickedColor = -1;

    private boolean visibleEnabled = true;

    private ItemClickListener listener;

    /**
     * 0 until a list is shown; 1 for a bitmap list, 2 for labelled thumbnails or custom colours.
     * onItemSelect uses it to decide which index to store.
     */
    private int listMode = 0;

    /**
     * -1 means no lip selection, and showBitmapList then skips its re-scroll.
     */
    private int lipSelectedIndex = -1;
    private int thumbSelectedIndex = 0;

    private ImageView leftArrow, rightArrow;

    private boolean arrowControl = false;


    public ToolbarPanel(Context context, WindowManager windowManager, BeautyTool toolsType, ItemClickListener listener,
                        HorizontalRecyclerView recyclerView, ImageView leftArrow, ImageView rightArrow, boolean arrowControl) {
        this.context = context;
        this.windowManager = windowManager;
        this.toolsType = toolsType;
        colorItems = new ArrayList<>();
        bitmapItems = new ArrayList<>();
        labeledItems = new ArrayList<>();

        this.recyclerView = recyclerView;
        this.leftArrow = leftArrow;
        this.rightArrow = rightArrow;
        this.arrowControl = arrowControl;

        Timber.d("toolsType %s, bArrowControl %s", toolsType, arrowControl);
        // Without arrow control the arrows are hidden and get no click listener.
        if (arrowControl) {
            leftArrow.setOnClickListener(this);
            rightArrow.setOnClickListener(this);
        } else {
            hideArrows();
        }

        this.listener = listener;

        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The arrows are refreshed only once a bitmap adapter exists.
                if (bitmapAdapter == null) return;
                ScrollArrows.update(recyclerView, leftArrow, rightArrow);
            }
        });
    }

    /**
     * Scrolls ''one element to the left" from current element
     */
    private void scrollLeft() {
        //get a scroll position
        int scroll = recyclerView.computeHorizontalScrollOffset();
        // The list's element height is used as the width of one item. Example: height 80 and
        // scroll 200 give first = 2 and dist = 80 − 200 = −120, so the new offset is 80.
        int first = scroll / recyclerView.getElementHeight();
        int dist = (first - 1) * recyclerView.getElementHeight() - scroll;
        recyclerView.smoothScrollBy(dist, 0);
    }

    /**
     * Scrolls ''one element to the right" from current element
     */
    private void scrollRight() {
        // Same arithmetic as FooterPanel.scrollNext, with element height as the item width and
        // element width as the visible width. The new offset plus the element width lands on an
        // item boundary, and dist is always positive.
        int dist = recyclerView.getElementHeight() - recyclerView.getElementWidth() % recyclerView.getElementHeight();
        int scroll = recyclerView.computeHorizontalScrollOffset();
        int first = scroll / recyclerView.getElementHeight();
        dist += (first + 1) * recyclerView.getElementHeight() - scroll;
        dist = dist % recyclerView.getElementHeight();
        if (dist <= 0) dist = dist + recyclerView.getElementHeight();

        recyclerView.smoothScrollBy(dist, 0);
    }

    private void showArrows() {
        leftArrow.setVisibility(View.VISIBLE);
        rightArrow.setVisibility(View.VISIBLE);
    }

    public void hideArrows() {
        leftArrow.setVisibility(View.INVISIBLE);
        rightArrow.setVisibility(View.INVISIBLE);
    }

    public void loadColorList() {


        clickedColor = ContextCompat.getColor(context, R.color.footerClickedButton);
        unclickedColor = ContextCompat.getColor(context, R.color.footerUnclickedButton);

        colorItems.clear();
        TypedArray icons = context.getResources().obtainTypedArray(R.array.lipColorMatte);
        for (int i = 0; i < icons.length(); i++) {
            int resource = icons.getResourceId(i, 0);
            colorItems.add(new TabItem(resource, null, null));
        }
        icons.recycle();

        colorAdapter = new LipColorAdapter(context, windowManager, ToolbarPanel.this, colorItems, 0, clickedColor, unclickedColor);

        recyclerView.setAdapter(colorAdapter);
        colorAdapter.notifyDataSetChanged();

    }


    public void show() {
        if (!visibleEnabled) return;
        recyclerView.setVisibility(View.VISIBLE);

    }

    public void updateArrows() {
        ScrollArrows.update(recyclerView, leftArrow, rightArrow);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.iv_arrow_left:
                try {
                    scrollLeft();
                } catch (Exception e) {
                    // A failed scroll hides both arrows as well as logging the exception.
                    Timber.e(e);
                    hideArrows();
                }
                break;
            case R.id.iv_arrow_right:
                try {
                    scrollRight();
                } catch (Exception e) {
                    Timber.e(e);
                    hideArrows();
                }
                break;
        }
    }

    public void showBitmapList(ArrayList<Bitmap> thumbs, int listMode) {

        clickedColor = ContextCompat.getColor(context, R.color.footerClickedButton);
        unclickedColor = ContextCompat.getColor(context, R.color.footerUnclickedButton);

        bitmapItems.clear();
        for (int i = 0; i < thumbs.size(); i++) {
            bitmapItems.add(new BitmapItem(thumbs.get(i), null, null));
        }


        // Modes 1 and 2 both build an ImageFilterAdapter and record listMode 1, preselecting
        // lipSelectedIndex. Any other mode leaves the adapter on screen unchanged. The second flag
        // is true for every tool except LIP_COLOR.
        switch (listMode) {
            case 1:
            case 2:
                this.listMode = 1;
                bitmapAdapter = new ImageFilterAdapter(context, windowManager, this, bitmapItems, lipSelectedIndex, clickedColor, unclickedColor,
                        false,
                        toolsType != BeautyTool.LIP_COLOR,
                        recyclerView);
                recyclerView.setAdapter(bitmapAdapter);
                bitmapAdapter.notifyDataSetChanged();
                break;
        }

        // re-scroll horizontally.
        if (lipSelectedIndex != -1 && thumbSelectedIndex != -1) {
            switch (this.listMode) {
                case 1:
                case 2:
                    recyclerView.scrollToPosition(lipSelectedIndex);
                    break;
                case 3:
                    recyclerView.scrollToPosition(thumbSelectedIndex);
                    break;
            }

        }

        if (arrowControl) {
            // init state!
            if (bitmapAdapter.getItemCount() > 10) {
                showArrows();
            } else {
                hideArrows();
            }
        }

    }


    @Override
    public void onItemSelect(View v, int position) {

        if (v == null) return;

        int scroll = recyclerView.computeHorizontalScrollOffset();
        // Puts the tapped item one slot from the left edge. Example: position 5, height 80, scroll
        // 100 gives dist 4 × 80 − 100 = 220, so the new offset is 320 and item 4 sits at the edge.
        int dist = (position - 1) * bitmapAdapter.getElementHeight() - scroll;
        recyclerView.smoothScrollBy(dist, 0);

        // Custom-colour lists run in mode 2, so their selection is stored in thumbSelectedIndex.
        switch (listMode) {
            case 1:
                lipSelectedIndex = position;
                break;
            case 2:
                thumbSelectedIndex = position;
        }

        // Every item is deselected first, so only the tapped position stays highlighted.
        for (int i = 0; i < bitmapItems.size(); i++) {
            bitmapAdapter.setSelected(i, false);
        }

        bitmapAdapter.setSelected(position, true);

        if (listener != null) {
            // The selection is forwarded to the outer listener as onItemAction, not onItemSelect.
            listener.onItemAction(v, position);
        }
    }

    @Override
    public void onItemAction(View v, int position) {
        if (v == null) return;

        int scroll = recyclerView.computeHorizontalScrollOffset();
        // Same scroll rule as onItemSelect, using the labelled-thumbnail adapter's element height.
        int dist = (position - 1) * thumbAdapter.getElementHeight() - scroll;
        recyclerView.smoothScrollBy(dist, 0);

        thumbSelectedIndex = position;
        for (int i = 0; i < labeledItems.size(); i++) {
            thumbAdapter.setSelected(i, false);
        }

        thumbAdapter.setSelected(position, true);

        if (listener != null) {
            listener.onItemAction(v, position);
        }
    }

    public void setThumbSelectedIndex(int thumbSelectedIndex) {
        this.thumbSelectedIndex = thumbSelectedIndex;
    }

    public void showLabeledThumbs(ArrayList<Bitmap> thumbs, ArrayList<String> labels) {


        clickedColor = ContextCompat.getColor(context, R.color.footerClickedButton);
        unclickedColor = ContextCompat.getColor(context, R.color.footerUnclickedButton);

        labeledItems.clear();
        for (int i = 0; i < thumbs.size(); i++) {
            // labels must have at least as many entries as thumbs, since they are read by the same
            // index.
            labeledItems.add(new LabeledBitmapItem(thumbs.get(i), labels.get(i), null, null));
        }

        listMode = 2;

        thumbAdapter = new FilterTextAdapter(context, windowManager, this, labeledItems, thumbSelectedIndex, clickedColor, unclickedColor,
                false,
                true,
                recyclerView);

        recyclerView.setAdapter(thumbAdapter);
        thumbAdapter.notifyDataSetChanged();

        // re-scroll horizontally.
        if (thumbSelectedIndex != -1) {
            recyclerView.scrollToPosition(thumbSelectedIndex);
        }

        if (arrowControl) {
            // init state!
            if (thumbAdapter.getItemCount() > 10) {
                showArrows();
            } else {
                hideArrows();
            }
        }
    }

    public void showCustomColors(ArrayList<NamedCount> colors) {

        clickedColor = ContextCompat.getColor(context, R.color.footerClickedButton);
        unclickedColor = ContextCompat.getColor(context, R.color.footerUnclickedButton);

        bitmapItems.clear();
        Drawable d = ContextCompat.getDrawable(context, R.drawable.icon_custom_color);
        Bitmap iconBitmap = BitmapHelper.drawableToBitmap(d);
        // Index 0 is always the custom-colour icon. The loop starts at 1, so colors.get(0) is not
        // drawn and each other colour keeps its own index.
        bitmapItems.add(new BitmapItem(iconBitmap, null, null));
        for (int i = 1; i < colors.size(); i++) {
            //create bitmap to use match color value
            Bitmap colorBitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(colorBitmap);
            Paint paint = new Paint();
            paint.setAntiAlias(true);

            paint.setColor(colors.get(i).getColor());
            paint.setStyle(Paint.Style.FILL);
            // Centre and radius are 100, so the circle exactly fills the 200×200 bitmap, and its
            // corners stay transparent.
            canvas.drawCircle(200 / 2f, 200 / 2f, 200 / 2f, paint);

            bitmapItems.add(new BitmapItem(colorBitmap, null, null));

        }

        // Preselects thumbSelectedIndex, which showCustomColors then scrolls to without checking
        // for -1.
        bitmapAdapter = new ImageFilterAdapter(context, windowManager, this, bitmapItems, thumbSelectedIndex, clickedColor, unclickedColor,
                true, false, recyclerView);
        recyclerView.setAdapter(bitmapAdapter);
        bitmapAdapter.notifyDataSetChanged();

        listMode = 2;

        // re-scroll horizontally.
        recyclerView.scrollToPosition(thumbSelectedIndex);

        if (arrowControl) {
            // init state!
            if (bitmapAdapter.getItemCount() > 10) {
                showArrows();
            } else {
                hideArrows();
            }
        }

    }

    public void hide() {
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(View v, int position) {
        if (v == null) return;

        int scroll = recyclerView.computeHorizontalScrollOffset();
        // Same gap as in onItemSelect, with colorAdapter.getItemSize as the element width. The
        // callback is forwarded as onItemClick.
        int dist = (position - 1) * colorAdapter.getItemSize() - scroll;
        recyclerView.smoothScrollBy(dist, 0);
        // Clears all colour highlights first, so only the tapped swatch is marked.
        for (int i = 0; i < colorItems.size(); i++) {
            colorAdapter.setSelected(i, false);
        }

        colorAdapter.setSelected(position, true);

        if (listener != null) {
            listener.onItemClick(v, position);
        }
    }

    /**
     * Set this before showBitmapList to choose the preselected item and the position it scrolls
     * back to.
     */
    public void setLipSelectedIndex(int lipSelectedIndex) {
        this.lipSelectedIndex = lipSelectedIndex;
    }

}
