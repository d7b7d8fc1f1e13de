/*
 * Shows lip colour swatches from drawable resources and outlines the selected one. Each bind
 * stores the holder on its TabItem. setSelected uses that stored holder to swap the outline
 * drawable, so the outline only changes for items that have been bound at least once. The selected
 * index comes from the constructor and is updated whenever setSelected is called with true.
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
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.holder.EffectItemHolder;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.listener.ItemClickListener;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.tab.TabItem;

import java.util.ArrayList;

import timber.log.Timber;

public class LipColorAdapter extends RecyclerView.Adapter<EffectItemHolder> {

    private Context context;
    private ItemClickListener listener;
    private ArrayList<TabItem> items;
    /**
     * Set from the parent's height in onCreateViewHolder and 0 until then.
     */
    private int itemSize;
    private int selectedPosition;

    public LipColorAdapter(Context context, WindowManager windowManager, ItemClickListener listener,
                           ArrayList<TabItem> items, int selectedPosition,
                           int clickedColor, int unclickedColor) {
        this.context = context;
        this.listener = listener;

        this.items = items;
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public int getItemSize() {
        return itemSize;
    }

    @Override
    public void onBindViewHolder(EffectItemHolder holder, final int position) {
        TabItem item = items.get(position);
        item.setHolder(holder);
        // The item's type value is used as a drawable resource id.
        holder.icon.setImageResource(item.getType());

        // Reapplied on each bind so a recycled holder does not keep the outline of a previous
        // item.
        if (selectedPosition == position) {
            setSelected(position, true);
        } else {
            setSelected(position, false);
        }
    }

    @Override
    public EffectItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.filter_button_row_detail, parent, false);

        // Each row is as wide as the strip is tall, giving square swatches.
        itemSize = parent.getHeight();
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        layoutParams.width = itemSize;
        EffectItemHolder holder = new EffectItemHolder(listener, itemView);
        itemView.setTag(holder);
        return holder;
    }

    /**
     * True records the position as selected and applies the lip outline; false applies the
     * transparent one. Items not yet bound keep no outline. Index errors are caught and only logged.
     */
    public void setSelected(int position, boolean selected) {
        if (position < 0) return;
        // Recorded before the item and holder lookup, so the index is kept even when the item has
        // not been bound yet.
        if (selected) selectedPosition = position;
        try {
            TabItem item = items.get(position);
            EffectItemHolder holder = item.getHolder();
            if (holder == null) return;
            if (!selected) {
                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.lip_color_outline_transparent_roundrect);
                holder.iconOutline.setImageDrawable(drawable);
            } else {
                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.lip_color_outline_roundrect);
                holder.iconOutline.setImageDrawable(drawable);
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }
}
