/*
 * Lists magic filter items as fixed-width cells with an icon and title, and shows a dot on each
 * checked item. Cell width is derived once, at construction, from the host recycler's element
 * width. Clicks are delivered through DotItemHolder to the ItemSelectListener.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.R;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.HorizontalRecyclerView;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.holder.DotItemHolder;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.listener.ItemSelectListener;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.tab.MagicFilterItem;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.ImageTint;

import java.util.ArrayList;

public class MagicFilterAdapter extends RecyclerView.Adapter<DotItemHolder> {

    private ArrayList<MagicFilterItem> items = null;
    private ItemSelectListener listener;
    /**
     * Element width of the host recycler, read only in the constructor.
     */
    private int elementWidth;
    private int itemWidth;
    private int textColor;

    public MagicFilterAdapter(Context context, WindowManager windowManager, ArrayList<MagicFilterItem> items, ItemSelectListener listener, HorizontalRecyclerView recyclerView) {
        this.items = items;
        this.listener = listener;
        elementWidth = recyclerView.getElementWidth();
        // Each cell takes 18% of the element width, so 1000 px gives 180 px; the int cast
        // truncates any fraction.
        itemWidth = (int) (elementWidth * 0.18f);
        textColor = ContextCompat.getColor(context, R.color.footerUnclickedButton);
    }

    @Override
    public void onBindViewHolder(DotItemHolder itemHolder, int position) {
        MagicFilterItem filterItem = this.items.get(position);
        // Storing the holder on the item lets code that holds the item reach its row.
        filterItem.setHolder(itemHolder);
        itemHolder.title.setText(filterItem.getTitle());
        itemHolder.icon.setImageResource(filterItem.getIconRes());
        // Icon tint and title share one unclicked color for every item; only the dot shows the
        // checked state.
        ImageTint.setTint(itemHolder.icon, textColor);
        itemHolder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        itemHolder.title.setTextColor(textColor);
        // INVISIBLE keeps the dot's space, so checked and unchecked cells stay aligned. The
        // checked flag is read only on bind, so a change to it needs a notify before it shows.
        itemHolder.dot.setVisibility(filterItem.checked ? View.VISIBLE : View.INVISIBLE);
    }

    public int getItemWidth() {
        return itemWidth;
    }


    public int getElementWidth() {
        return elementWidth;
    }

    @Override
    public DotItemHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        final View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.magic_filter_item, viewGroup, false);
        itemView.getLayoutParams().width = itemWidth;
        final DotItemHolder dotItemHolder = new DotItemHolder(itemView, listener);
        itemView.setTag(dotItemHolder);
        return dotItemHolder;
    }

    @Override
    public int getItemCount() {
        return (items == null) ? 0 : items.size();
    }
}
