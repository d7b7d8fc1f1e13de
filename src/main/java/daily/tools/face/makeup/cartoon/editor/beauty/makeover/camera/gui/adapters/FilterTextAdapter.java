package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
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

/**
 * Row of labeled bitmaps. The selected row is marked by a square outline, the others by a
 * transparent one.
 */
public class FilterTextAdapter extends RecyclerView.Adapter<TextureItemHolder> {
    private int elementHeight;

    private Context context;
    private int selectedIndex;
    private ArrayList<LabeledBitmapItem> items = null;

    private ItemClickListener listener;
    public FilterTextAdapter(Context context, WindowManager windowManager, ItemClickListener listener, ArrayList<LabeledBitmapItem> bitmaps, int itemWidth, int bitmapWidth, int bitmapHeight, boolean thumb, boolean mirror, HorizontalRecyclerView recyclerView) {

        this.context = context;
        this.listener = listener;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        int elementWidth = recyclerView.getElementWidth();
        elementHeight = recyclerView.getElementHeight();
        this.items = bitmaps;
        this.selectedIndex = itemWidth;
    }


    @Override
    public int getItemCount() {
        final ArrayList<LabeledBitmapItem> items = this.items;
        return (items == null) ? 0 : items.size();
    }

    public int getElementHeight() {
        return elementHeight;
    }

    @Override
    public void onBindViewHolder(TextureItemHolder textureItemHolder, int i) {
        LabeledBitmapItem bitmapItem = this.items.get(i);
        bitmapItem.setHolder(textureItemHolder);
        textureItemHolder.icon.setImageBitmap(bitmapItem.getBitmap());
        textureItemHolder.textureText.setText(bitmapItem.getLabel());
        // Uses the holder that was just attached to the item.
        if (this.selectedIndex == i) {
            setSelected(i, true);
        } else {
            setSelected(i, false);
        }
    }

    @Override
    public TextureItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ViewGroup inflate = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_button_text_row_detail, parent, false);
        // Each row is as wide as the strip element is tall.
        inflate.getLayoutParams().width = elementHeight;
        final TextureItemHolder textureItemHolder = new TextureItemHolder(listener, inflate);
        inflate.setTag(textureItemHolder);
        return textureItemHolder;
    }

    /**
     * Negative positions and items without a bound holder are ignored. Only selecting updates
     * selectedIndex, and it does not clear the previous row's outline. An out-of-range position
     * throws IndexOutOfBoundsException, which is caught and logged.
     */
    public void setSelected(final int position, final boolean selected) {
        if (position < 0) {
            return;
        }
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
