/*
 * Shows sticker categories as a horizontal row of cells, each with an icon and a name, and keeps a
 * single selected cell outlined. selectedPosition is shared by the adapter and its holders. A
 * click moves the selection, asks the adapter to rebind the previously selected row so that bind
 * clears its outline, and outlines the clicked cell at once. Every click, including one on the
 * cell already selected, reports the clicked position to the JsonListener.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.R;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.HorizontalRecyclerView;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.listener.JsonListener;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.tab.StickerCategory;

import java.util.ArrayList;

import org.json.JSONException;

import timber.log.Timber;

public class StickerCategoryAdapter extends RecyclerView.Adapter<StickerCategoryAdapter.CategoryHolder> {

    /**
     * -1 means no category is selected yet, so no cell is outlined until the first click.
     */
    private int selectedPosition = -1;
    private Context context;
    private ArrayList<StickerCategory> categories;
    private JsonListener listener;
    /**
     * Element width and height are read only once, in the constructor; cell sizing uses itemHeight
     * only, while itemWidth is only exposed through its getter.
     */
    private int itemWidth;
    private int itemHeight;


    public int getItemHeight() {
        return itemHeight;
    }

    public int getItemWidth() {
        return itemWidth;
    }


    public StickerCategoryAdapter(Context context, JsonListener jsonListener, HorizontalRecyclerView recyclerView, ArrayList<StickerCategory> list) {

        this.context = context;
        this.listener = jsonListener;
        this.categories = list;
        itemWidth = recyclerView.getElementWidth();
        itemHeight = recyclerView.getElementHeight();
    }


    @Override
    public void onBindViewHolder(final CategoryHolder categoryHolder, int position) {
        categoryHolder.bind(categories.get(position));
    }

    @Override
    public int getItemCount() {
        return categories != null ? categories.size() : 0;
    }

    @Override
    public CategoryHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_sticker_category, parent, false);
        // Cells are as wide as the element height.
        view.getLayoutParams().width = itemHeight;
        CategoryHolder holder = new CategoryHolder(view);
        view.setTag(holder);
        return holder;
    }

    /**
     * An inner, non-static class, so it can read selectedPosition and context and call
     * notifyItemChanged on the enclosing adapter.
     */
    class CategoryHolder extends RecyclerView.ViewHolder {
        ImageView icon, outline;
        RelativeLayout container;
        TextView title;


        CategoryHolder(View view) {
            super(view);
            container = view.findViewById(R.id.sticker_category_container);
            icon = view.findViewById(R.id.icon);
            outline = view.findViewById(R.id.sticker_category_outline);
            title = view.findViewById(R.id.title);
        }

        void bind(StickerCategory category) {
            title.setText(category.getName());
            // Picasso loads the icon into the cell in the background, so it can appear after bind
            // has returned.
            Picasso.get().load(category.getIcon()).into(icon);

            // getAdapterPosition() is this holder's position in the adapter
            if (selectedPosition == getAdapterPosition()) {
                highlightOutline(outline);
            } else {
                // The outline is set on every bind, so a recycled holder does not keep another
                // category's highlight.
                resetOutline(outline);
            }

            // A new listener is set on every bind; it calls getAdapterPosition at tap time, so it
            // follows the holder's current position.
            container.setOnClickListener(view -> {
                if (selectedPosition != getAdapterPosition()) {
                    // Rebinding the old row runs bind, which sees the new selectedPosition and
                    // resets that row's outline. On the first click this passes -1.
                    StickerCategoryAdapter.this.notifyItemChanged(selectedPosition);
                    selectedPosition = getAdapterPosition();
                    highlightOutline(outline);
                }
                if (listener != null) {
                    try {
                        // A JSONException from the listener is logged, and the outline change
                        // above is kept.
                        listener.onJsonResult(getAdapterPosition());
                    } catch (JSONException e) {
                        Timber.e(e);
                    }
                }
            });
        }

        /**
         * The transparent outline marks an unselected cell; highlightOutline puts back the square
         * one.
         */
        void resetOutline(ImageView v) {
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.lip_color_outline_transparent_roundrect);
            v.setImageDrawable(drawable);
        }

        void highlightOutline(ImageView v) {
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.lip_color_outline_square_roundrect);
            v.setImageDrawable(drawable);
        }
    }


}
