/*
 * Shows stickers in a four-column grid, loading each image with Picasso from the string that
 * getName returns. A tap passes the same string and the cell's ImageView to the ImageLoader, but
 * only once the image has loaded. Each cell's height is set from its laid-out width.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.R;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.holder.StickerItemHolder;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.listener.ImageLoader;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.tab.Sticker;

import java.util.ArrayList;

import timber.log.Timber;

public class StickerAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<Sticker> models;
    private ImageLoader listener;


    public StickerAdapter(Context context, RecyclerView recyclerView, ImageLoader imageLoaderListener, ArrayList<Sticker> list) {
        this.context = context;
        this.models = list;
        this.listener = imageLoaderListener;

        // The constructor installs the grid layout manager on the recycler passed in, which ties
        // this adapter to that view.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 4);
        recyclerView.setLayoutManager(layoutManager);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_sticker, viewGroup, false);
        return new StickerItemHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        final Sticker sticker = models.get(position);
        // getName is used as the Picasso load path here and again as the argument to the loader on
        // click.
        Picasso.get().load(sticker.getName()).into(((StickerItemHolder)viewHolder).icon);
        ((StickerItemHolder)viewHolder).itemView.setOnClickListener(view -> {
            if (listener != null) {
                // A tap before the image has arrived finds a null drawable and is ignored.
                if((((StickerItemHolder)viewHolder).icon).getDrawable() != null) {
                    Timber.d("model %s; %s", sticker, sticker.getName());
                    listener.loadImage(sticker.getName(), ((StickerItemHolder) viewHolder).icon);
                }
            }
        });
        final View view = ((StickerItemHolder)viewHolder).itemView;
        // After layout, the cell keeps its width and gets a height of width times 0.81395346, so
        // 100 px wide gives 81 px tall after the int cast.
        view.post(() -> {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = view.getWidth();
            layoutParams.height = (int) (view.getWidth() * 0.81395346f);
            view.setLayoutParams(layoutParams);
        });
    }

    @Override
    public int getItemCount() {
        return models != null ? models.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
