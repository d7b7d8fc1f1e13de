/*
 * Shows a row of bitmap thumbnails in square cells and outlines the one at the selected index.
 * Each bind stores the holder on its BitmapItem. setSelected reaches the view through that stored
 * holder rather than through the RecyclerView, so it only affects items that have been bound. The
 * selected index starts from the constructor argument and moves when setSelected marks a new item.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.R;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.HorizontalRecyclerView;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.holder.EffectOutlineHolder;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.listener.ItemClickListener;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.tab.BitmapItem;

import java.util.ArrayList;

import timber.log.Timber;

public class ImageFilterAdapter extends RecyclerView.Adapter<EffectOutlineHolder> {

    private Context context;
    private ItemClickListener listener;
    private ArrayList<BitmapItem> items;
    private int elementWidth;
    private int elementHeight;
    private int selectedPosition;

    public ImageFilterAdapter(Context context, WindowManager windowManager, ItemClickListener listener,
                              ArrayList<BitmapItem> items, int selectedPosition,
                              int clickedColor, int unclickedColor, boolean clearSelection,
                              boolean resetSelectedIndex, HorizontalRecyclerView recyclerContainer) {
        this.context = context;
        this.listener = listener;

        // Both sizes are read from the strip once, at construction.
        elementWidth = recyclerContainer.getElementWidth();
        elementHeight = recyclerContainer.getElementHeight();
        this.items = items;
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public int getElementHeight() {
        return elementHeight;
    }

    public int getElementWidth() {
        return elementWidth;
    }

    @Override
    public void onBindViewHolder(EffectOutlineHolder holder, final int position) {
        BitmapItem item = items.get(position);
        item.setHolder(holder);
        holder.icon.setImageBitmap(item.getBitmap());

        // Every bind reapplies the outline, so a recycled holder does not keep another item's
        // outline.
        if (selectedPosition == position) {
            setSelected(position, true);
        } else {
            setSelected(position, false);
        }
    }

    @Override
    public EffectOutlineHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.filter_button_row_detail, parent, false);

        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        // The width is set to the element height, so cells are square with the strip's height; a
        // height of 200 gives cells 200 pixels wide.
        layoutParams.width = elementHeight;
        EffectOutlineHolder holder = new EffectOutlineHolder(listener, itemView);
        itemView.setTag(holder);
        return holder;
    }

    /**
     * Applies the square outline when selected and the transparent one otherwise. selectedPosition
     * moves only when selecting and only after a holder is found, and deselecting never clears it.
     * Negative positions are ignored, and out-of-range ones are caught and logged.
     */
    public void setSelected(int position, boolean selected) {
        try {
            if (position < 0) {
                return;
            }

            BitmapItem item = items.get(position);
            EffectOutlineHolder holder = item.getHolder();
            if (holder == null) {
                return;
            }

            if (!selected) {
                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.lip_color_outline_transparent_roundrect);
                holder.iconOutline.setImageDrawable(drawable);
            } else {
                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.lip_color_outline_square_roundrect);
                holder.iconOutline.setImageDrawable(drawable);
                selectedPosition = position;
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }
}
