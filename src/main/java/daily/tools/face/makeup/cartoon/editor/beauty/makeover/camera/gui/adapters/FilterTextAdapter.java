/*
 * Shows a horizontal row of labeled bitmap items and outlines the one at the selected index. Each
 * bind stores its holder on the LabeledBitmapItem. setSelected later reaches the row through that
 * stored holder, so it can only restyle rows that have been bound at least once. Clicks reach the
 * ItemClickListener through the TextureItemHolder built in onCreateViewHolder.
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
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.holder.TextureItemHolder;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.listener.ItemClickListener;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.tab.LabeledBitmapItem;

import java.util.ArrayList;

import timber.log.Timber;

public class FilterTextAdapter extends RecyclerView.Adapter<TextureItemHolder> {
    /**
     * Read once from the HorizontalRecyclerView and used as every row's width, so each row is as
     * wide as the recycler's element height.
     */
    private int elementHeight;

    private Context context;
    /**
     * Position that gets the square outline when bound; setSelected(position, true) moves it,
     * while deselecting leaves it unchanged.
     */
    private int selectedIndex;
    private ArrayList<LabeledBitmapItem> items = null;

    private ItemClickListener listener;
    /**
     * The bitmaps list is kept by reference, so changes made to it elsewhere show up on the next
     * notify.
     */
    public FilterTextAdapter(Context context, WindowManager windowManager, ItemClickListener listener, ArrayList<LabeledBitmapItem> bitmaps, int selectedIndex, int clickedColor, int unclickedColor, boolean thumb, boolean mirror, HorizontalRecyclerView recyclerView) {

        this.context = context;
        this.listener = listener;
        elementHeight = recyclerView.getElementHeight();
        this.items = bitmaps;
        this.selectedIndex = selectedIndex;
    }


    @Override
    public int getItemCount() {
        return (items == null) ? 0 : items.size();
    }

    public int getElementHeight() {
        return elementHeight;
    }

    @Override
    public void onBindViewHolder(TextureItemHolder textureItemHolder, int position) {
        // Linking the item to this holder is what lets setSelected find the view from a position
        // alone.
        LabeledBitmapItem bitmapItem = this.items.get(position);
        bitmapItem.setHolder(textureItemHolder);
        textureItemHolder.icon.setImageBitmap(bitmapItem.getBitmap());
        textureItemHolder.textureText.setText(bitmapItem.getLabel());
        // Every bind sets the outline one way or the other, so a recycled holder never keeps the
        // previous item's outline.
        if (this.selectedIndex == position) {
            setSelected(position, true);
        } else {
            setSelected(position, false);
        }
    }

    @Override
    public TextureItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_button_text_row_detail, parent, false);
        itemView.getLayoutParams().width = elementHeight;
        final TextureItemHolder textureItemHolder = new TextureItemHolder(listener, itemView);
        itemView.setTag(textureItemHolder);
        return textureItemHolder;
    }

    /**
     * Swaps the outline drawable for the row at position: square outline when selected,
     * transparent one otherwise. Negative positions are ignored, and so is an item that has not
     * been bound yet, whose holder is null.
     */
    public void setSelected(final int position, final boolean selected) {
        if (position < 0) {
            return;
        }
        // A position past the end throws inside get; the exception is only logged and the view
        // stays as it was.
        try {
            final TextureItemHolder holder = this.items.get(position).getHolder();
            if (holder == null) {
                return;
            }
            if (!selected) {
                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.lip_color_outline_transparent_roundrect);
                holder.iconOutline.setImageDrawable(drawable);
            } else {
                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.lip_color_outline_square_roundrect);
                holder.iconOutline.setImageDrawable(drawable);

                this.selectedIndex = position;
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }
}
