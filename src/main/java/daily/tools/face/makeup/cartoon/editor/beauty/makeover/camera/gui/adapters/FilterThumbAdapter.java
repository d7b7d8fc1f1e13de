/*
 * Renders one square thumbnail per FilterModel by applying that model's GPUImage filter to a
 * cropped copy of the source bitmap, with a group-colored label under each. The rendering runs on
 * previewHost's handler thread. The first job posted from onCreateViewHolder runs resizePreview,
 * which crops the source and hands it to GPUImage. Each bind then posts a job that takes the
 * filtered bitmap from the cache or renders it, and sends it back to the main looper. setLayout
 * must run before rows are created, and context must be an Activity because failures show a toast
 * and finish it.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.adapters;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.R;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.worker.LooperThread;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.artbot.ArtBotGroupAdapter;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.cache.BitmapCache;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.HorizontalRecyclerView;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.holder.FilterItemHolder;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.listener.ModelSelectListener;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.tab.FilterModel;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.model.FilterItem;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import timber.log.Timber;

public class FilterThumbAdapter extends RecyclerView.Adapter<FilterItemHolder> {
    private Context context;
    private ModelSelectListener listener;
    /**
     * Owner of the handler thread that crops and filters; when it or its handler is null, no
     * thumbnail is rendered and rows stay unclickable.
     */
    private LooperThread previewHost;
    private ArrayList<FilterModel> items = null;
    /**
     * Filtered thumbnails keyed by filter name, so rebinding a row reuses its bitmap instead of
     * filtering again.
     */
    private BitmapCache bitmapCache;
    private Bitmap sourceBitmap;
    /**
     * Group info for the non-neutral items, indexed by item position minus one.
     */
    private ArrayList<FilterItem> groups;

    /**
     * One instance serves all rows. setFilter and getBitmapWithFilterApplied are called back to
     * back on the single handler thread, so one job's filter cannot mix with another's.
     */
    private GPUImage gpuImage;
    /**
     * Position drawn with a border and an accent title; defaults to 1.
     */
    private int selectedIndex = 1;
    private float aspectRatio;
    private int itemWidth;
    private HorizontalRecyclerView recyclerView;

    /**
     * Must be set before any non-neutral row is clicked, because the click handler reads this
     * recycler's adapter.
     */
    public void setRecyclerView(HorizontalRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    private int baseHeight;
    private float scale;
    /**
     * Top-left crop of sourceBitmap, set once by resizePreview; it is both the GPUImage input and
     * the neutral item's thumbnail.
     */
    private Bitmap scaledBitmap;
    /**
     * Label colors as strings from R.array.filters_colors, parsed with Color.parseColor and picked
     * by group index modulo the array length.
     */
    private String[] groupColors;

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    /**
     * Must be called before the first row is created, since rows read these values. aspectRatio is
     * width over height of the preview, itemWidth is the row width in pixels, baseHeight is
     * multiplied by the layout's percent height, and scale scales the source crop. scaleHeight is
     * not stored.
     */
    public void setLayout(float aspectRatio, int itemWidth, int baseHeight, float scale, float scaleHeight) {
        this.aspectRatio = aspectRatio;
        this.itemWidth = itemWidth;
        this.baseHeight = baseHeight;
        this.scale = scale;
    }

    @Override
    public FilterItemHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_filter_row, parent, false);
        final FilterItemHolder filterItemHolder = new FilterItemHolder(itemView);
        itemView.getLayoutParams().width = itemWidth;
        // The crop is posted to the handler thread instead of being done here; the guard inside
        // makes only the first job that runs call resizePreview.
        if (this.previewHost != null && this.previewHost.handler != null) {
            this.previewHost.handler.post(() -> {
                // The preview bitmap is only prepared once, from the first row's layout
                if (scaledBitmap != null) {
                    return;
                }
                float percentHeight = getPercentHeight(itemView.findViewById(R.id.rl_preview));
                Timber.d("heightInPercent %s", percentHeight);
                resizePreview(percentHeight);
            });
        }
        itemView.setTag(filterItemHolder);
        return filterItemHolder;
    }

    private void resizePreview(float percentHeight) {
        // The preview size computed here is only logged, and the crop below depends only on scale.
        // For example, baseHeight 400, percent 0.5 and aspect 0.75 give 200 by 150.
        final int imgPreviewHeight = (int) (baseHeight * percentHeight);
        final int imgPreviewWidth = (int) (imgPreviewHeight * aspectRatio);
        Timber.d("imgPreviewHeight %s", imgPreviewHeight);
        Timber.d("imgPreviewWidth %s", imgPreviewWidth);

        try {
            // Crops from the top-left corner: a 1000x800 source with scale 0.5 yields a 500x400
            // bitmap. A scale above 1 makes createBitmap throw, which lands in the catch below.
            int actualWidth = (int) (sourceBitmap.getWidth() * this.scale);
            int actualHeight = (int) (sourceBitmap.getHeight() * this.scale);
            scaledBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, actualWidth, actualHeight);
            Timber.d("originalBitmap %s", scaledBitmap);
            this.gpuImage.setImage(scaledBitmap);
        } catch (final RuntimeException | java.lang.OutOfMemoryError e) {
            ((Activity) context).runOnUiThread(() -> {
                Toast.makeText(context, "Low Memory", Toast.LENGTH_SHORT).show();
                ((Activity) context).finish();
            });
            Timber.e(e);
        }
    }

    public FilterThumbAdapter(Context context, LooperThread previewHost, ModelSelectListener listener, ArrayList<FilterModel> items, ArrayList<FilterItem> groups, Bitmap sourceBitmap) {
        this.context = context;
        // GPUImage throws IllegalStateException when OpenGL ES 2.0 is missing; the adapter is
        // still built, with gpuImage left null.
        try {
            this.gpuImage = new GPUImage(context);
        } catch (final IllegalStateException e) {
            Timber.e(e);
            this.gpuImage = null;
            Toast.makeText(context, "OpenGL ES 2.0 is not supported on this phone.", Toast.LENGTH_LONG).show();
        }
        this.sourceBitmap = sourceBitmap;
        this.items = items;
        this.groups = groups;
        this.listener = listener;
        // getMemoryClass returns megabytes; a quarter of that in bytes is passed to BitmapCache.
        // For example, 256 gives 1024*1024*256/4 = 67,108,864.
        int memoryClassBytes = 1024 * 1024 * ((ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        bitmapCache = new BitmapCache(memoryClassBytes / 4);
        this.previewHost = previewHost;
        groupColors = context.getResources().getStringArray(R.array.filters_colors);
    }

    /**
     * Called from the handler thread, so the bitmap is posted to the main looper, where the
     * ImageView can be changed.
     */
    private void showBitmap(final FilterItemHolder filterItemHolder, final Bitmap output) {
        new Handler(context.getMainLooper()).post(() -> {
            filterItemHolder.preview.setImageBitmap(output);
        });
    }

    /**
     * The view must sit inside a PercentRelativeLayout, otherwise the cast of its layout params
     * throws.
     */
    private float getPercentHeight(final View view) {
        return ((PercentRelativeLayout.LayoutParams) view.getLayoutParams()).getPercentLayoutInfo().heightPercent;
    }

    @Override
    public void onBindViewHolder(final FilterItemHolder filterItemHolder,final int position) {

        final FilterModel filterItem = this.items.get(position);
        // Storing the holder on the model lets code that holds the FilterModel reach this row.
        filterItem.setHolder(filterItemHolder);
        // After layout, sets the preview height to its measured width so the thumbnail is square.
        filterItemHolder.preview.post(() -> {
            final int customHeight = filterItemHolder.preview.getWidth();
            filterItemHolder.preview.getLayoutParams().height = customHeight;
        });
        filterItemHolder.title.setText(filterItem.getName());
        filterItemHolder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // The neutral item is recognised only by its name matching R.string.neutral.
        if (filterItem.getName().equals(context.getString(R.string.neutral))) {
            filterItemHolder.title.setBackgroundColor(context.getColor(R.color.footerBackground));
        } else {
            // The neutral item has no group entry, so groups are offset by one
            int groupIndex = groups.get(position - 1).getGroupIndex();
            Timber.d("groupIndex %s", groupIndex);
            // Colors repeat when there are more groups than colors: with 5 colors, group 7 uses
            // color 2.
            filterItemHolder.title.setBackgroundColor(Color.parseColor(groupColors[groupIndex % groupColors.length]));
        }

        final ImageView imageView = filterItemHolder.preview;
        if(imageView instanceof RoundedImageView) {
            // The selected row gets a border and an accent title. Other rows get zero border and
            // the plain color, which resets recycled holders.
            if(position == selectedIndex) {
                ((RoundedImageView) imageView).setBorderWidth(R.dimen.filter_item_border_selected);
                setTextSelected(filterItemHolder, true);
            } else {
                ((RoundedImageView) imageView).setBorderWidth(0f);
                setTextSelected(filterItemHolder, false);
            }
        }

        // Posted after the square-height job, so rendering and the click listener come after the
        // height change.
        filterItemHolder.preview.post(() -> {
            filterItemHolder.preview.invalidate();
            if (previewHost != null && previewHost.handler != null) {
                previewHost.handler.post(() -> {
                    try {
                        if (!filterItem.getName().equals(context.getString(R.string.neutral))) {
                            // On a cache hit the GPU work is skipped. On a miss the filter is
                            // applied to scaledBitmap and the result is cached under the filter
                            // name, so two models with the same name share one thumbnail.
                            Bitmap bitmap = bitmapCache.get(filterItem.getName());
                            if (bitmap == null) {
                                gpuImage.setFilter(filterItem.getFilter());
                                bitmap = gpuImage.getBitmapWithFilterApplied();
                                bitmapCache.put(filterItem.getName(), bitmap);
                            }
                            showBitmap(filterItemHolder, bitmap);
                        } else {
                            showBitmap(filterItemHolder, scaledBitmap);
                        }
                    } catch (Exception e) {
                        Timber.e(e);
                        ((Activity) context).runOnUiThread(() -> {
                            Toast.makeText(context, context.getString(R.string.low_memory), Toast.LENGTH_SHORT).show();
                            ((Activity) context).finish();
                        });
                    }
                });
            }

            // The listener is attached inside the posted job, so a row only becomes clickable
            // after its first layout pass.
            filterItemHolder.itemView.setOnClickListener(view -> {
                if (listener != null) {
                    // Only the clicked row's title turns accent here; other rows keep their colors
                    // until they are rebound.
                    setTextSelected(filterItemHolder, true);
                    listener.onModelSelect(filterItem, position);
                }
                if (!filterItem.getName().equals(context.getString(R.string.neutral))) {
                    // Keeps the group tabs in step: the item's group index goes to the recycler's
                    // adapter when that adapter is an ArtBotGroupAdapter.
                    int groupIndex = groups.get(position - 1).getGroupIndex();

                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter instanceof ArtBotGroupAdapter) {
                        ((ArtBotGroupAdapter) adapter).setSelectedPosition(groupIndex);
                    }
                }


            });
        });

    }

    /**
     * The accent color marks a selected title, and tool_text_color marks any other.
     */
    private void setTextSelected(FilterItemHolder filterItemHolder, boolean selected) {
        final int accentColor = ContextCompat.getColor(context, R.color.colorAccent);
        final int textColor = ContextCompat.getColor(context, R.color.tool_text_color);
        int color = selected ? accentColor: textColor;
        filterItemHolder.title.setTextColor(color);
    }

    @Override
    public int getItemCount() {
        return (items == null) ? 0 : items.size();
    }
}
