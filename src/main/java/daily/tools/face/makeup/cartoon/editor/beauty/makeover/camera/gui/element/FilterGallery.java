/*
 * Drives a horizontal strip of filter thumbnails over a GPUImage preview, with a category strip
 * and two arrow buttons beside it. The static model list is built once per process by loadFilters.
 * applyBitmap then measures the layout, hands the bitmap to GPUImage and builds a
 * FilterThumbAdapter over the shared models, the categories and the gallery's worker thread. A tap
 * reaches onModelSelect, which highlights the item, scrolls it into the second column, flashes its
 * label, sets the GPUImage filter and passes the choice to the outer listener. Scrolling the
 * filter strip moves and highlights the category strip, and the arrows step the strip by whole
 * columns whose width measureLayout derives.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.R;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.FilterIds;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.shader.AbigailFilter;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.shader.AddisonFilter;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.shader.AmeliaFilter;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.shader.BrannanFilter;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.shader.CharlotteFilter;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.shader.EarlyBirdFilter;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.shader.ElaFilter;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.shader.ElizabethFilter;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.shader.EmilyFilter;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.shader.EmmaFilter;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.shader.EvelynFilter;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.shader.HarperFilter;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.shader.MadisonFilter;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.shader.MiaFilter;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.shader.OliviaFilter;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.shader.SophiaFilter;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.shader.ToasterFilter;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.worker.LooperThread;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.artbot.ArtBotGroupAdapter;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.adapters.FilterThumbAdapter;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.animation.ViewAnimations;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.imageview.TouchImageView;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.listener.MarkerListener;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.listener.ModelSelectListener;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.tab.FilterModel;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.model.FilterItem;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.ScrollArrows;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImage3x3ConvolutionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageOverlayBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

import timber.log.Timber;

public class FilterGallery implements ModelSelectListener, MarkerListener, View.OnClickListener {

    private Context context;
    private GPUImage gpuImage;
    private HorizontalRecyclerView filterRecycler;
    private HorizontalRecyclerView categoryRecycler;
    private TextView filterLabel;
    private TouchImageView touchImage;
    private GLSurfaceView glView;
    private FilterThumbAdapter filterAdapter;
    private ModelSelectListener listener;
    /**
     * Shared by every gallery in the process. It is null until the first loadFilters call and is
     * then kept, so later calls and the category lists they pass change nothing.
     */
    private static ArrayList<FilterModel> filterModels;
    private ArrayList<FilterItem> categories;
    private LooperThread worker;

    private float viewWidth;
    private float viewHeight;
    private float aspectRatio;

    private int elementWidth;
    private int elementHeight;
    /**
     * Width of one thumbnail column. It stays 0 until applyBitmap runs measureLayout, and the
     * arrow scrolls and the selection scroll all divide or multiply by it.
     */
    private int columnWidth;

    private int imageWidth;
    private int imageHeight;

    /**
     * Position last passed to onModelSelect, or -1 when there is none, so the first tap after
     * applyBitmap is never taken as a repeat.
     */
    private int selectedPosition = -1;

    public FilterGallery(Context context,
                         GPUImage gpuImage,
                         HorizontalRecyclerView filterRecycler,
                         HorizontalRecyclerView categoryRecycler,
                         TouchImageView touchImage,
                         GLSurfaceView glView,
                         TextView filterLabel,
                         ModelSelectListener listener,
                         ArrayList<FilterItem> categories, ImageView leftArrow, ImageView rightArrow) {
        this.context = context;
        this.categories = categories;
        this.touchImage = touchImage;
        this.filterRecycler = filterRecycler;
        this.filterLabel = filterLabel;
        this.glView = glView;
        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);

        this.gpuImage = gpuImage;
        // Binds GPUImage's output to the preview surface; setImage and setFilter later draw into
        // it.
        this.gpuImage.setGLSurfaceView(this.glView);
        this.listener = listener;

        this.categoryRecycler = categoryRecycler;
        // Runs on every scroll step, including those started by onModelSelect and the arrow
        // buttons, so the category strip follows those too.
        filterRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Updates the arrows before the layout-manager check, so they still change when
                // there is no LinearLayoutManager.
                ScrollArrows.update(recyclerView, leftArrow, rightArrow);
                LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
                if (layoutManager == null)
                    return;

                // Keep the category strip in step with the first visible filter
                int firstCompletelyVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
                // The strip's focus is the column after it, where onModelSelect puts a picked filter:
                // filter position n + 1 reads categories n (Neutral at position 0 has no entry).
                // NO_POSITION leaves the category strip as it is.
                // getGroupIndex() must be a valid position in the category strip.
                FilterItem item = firstCompletelyVisibleItem >= 0 && firstCompletelyVisibleItem < categories.size() ? categories.get(firstCompletelyVisibleItem) : null;
                if (item != null) {
                    int position = item.getGroupIndex();
                    categoryRecycler.scrollToPosition(position);

                    RecyclerView.Adapter adapter = categoryRecycler.getAdapter();
                    // Only an ArtBotGroupAdapter gets the highlight; any other adapter is only
                    // scrolled.
                    if (adapter instanceof ArtBotGroupAdapter)
                        ((ArtBotGroupAdapter)adapter).setSelectedPosition(position);
                }
            }
        });

        // One worker thread per gallery, started at construction and handed to every adapter built
        // in applyBitmap; release quits it.
        this.worker = new LooperThread();
        this.worker.start();
    }

    /**
     * Quits the worker thread; called when the screen is destroyed.
     */
    public void release() {
        // quitSafely lets messages that are already due run before the looper stops.
        worker.handler.getLooper().quitSafely();
    }

    /**
     * Must run after imageWidth and imageHeight are stored, because the view size used for
     * aspectRatio is taken from them.
     */
    private void measureLayout() {

        this.elementWidth = this.filterRecycler.getElementWidth();
        this.elementHeight = this.filterRecycler.getElementHeight();
        int touchImageBottom = this.touchImage.getElementBottom();
        int galleryTop = this.filterRecycler.getElementTop();

        this.viewWidth = this.touchImage.getElementWidth();
        this.viewHeight = this.touchImage.getElementHeight();
        this.viewWidth = this.imageWidth;
        this.viewHeight = this.imageHeight;

        // This is the image's own ratio; for example, a 1200 by 1600 image gives 0.75.
        this.aspectRatio = this.viewWidth / this.viewHeight;
        // Four and a half columns fit the strip. For example, a 1080 px strip gives (int)(1080 /
        // 4.5) = 240, and the cast drops any fraction.
        this.columnWidth = (int)(this.elementWidth / 4.5D);


        Timber.d("columnWidth %s", this.columnWidth);
    }

    /**
     * Returns null until loadFilters has run once.
     */
    public static ArrayList<FilterModel> getFilterModels() {
        return filterModels;
    }

    /**
     * Scrolls back to the column boundary before the column that holds the left edge. With
     * columnWidth 240 and offset 600 it moves by 240 - 600 = -360, landing at 240; from an aligned
     * 480 it moves one column, -240. At offset 0 the request goes past the start and the
     * RecyclerView stops there. While columnWidth is still 0 the division throws
     * ArithmeticException, so applyBitmap must run first.
     */
    private void scrollLeft() {
        int scrollX = filterRecycler.computeHorizontalScrollOffset();
        int amount = scrollX / columnWidth;
        int localDelta = (amount - 1) * columnWidth - scrollX;
        filterRecycler.smoothScrollBy(localDelta, 0);
    }

    // Scrolls forward so that the next column lines up with the visible edge
    private void scrollRight() {
        // Width left over past the last whole column: with a 1080 px strip, 1080 % 240 = 120, so
        // the adjustment is 240 - 120 = 120.
        int adjustment = columnWidth - (elementWidth % columnWidth);
        int scrollX = filterRecycler.computeHorizontalScrollOffset();
        int amount = scrollX / columnWidth;
        // Brings the strip's right edge to the next column boundary. At offset 0 this is (240 +
        // 120) % 240 = 120, so the edge moves from 1080 to 1200 = 5 × 240.
        int localDelta = ((amount + 1) * columnWidth - scrollX + adjustment) % columnWidth;
        // An edge that is already on a boundary gives 0. For example, offset 120 gives (240 - 120
        // + 120) % 240 = 0, so a full column is used instead and the strip always moves.
        if (localDelta <= 0)
            localDelta += columnWidth;
        filterRecycler.smoothScrollBy(localDelta, 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_arrow_left_filters)
            scrollLeft();
        else if (id == R.id.iv_arrow_right_filters)
            scrollRight();
    }

    /**
     * Builds the shared model list once, with Neutral first and then either every known filter or
     * only the named ones. With no names, it takes the map's entries in HashMap iteration order,
     * which the code does not fix. With names, it keeps their order, skips any name not in the map
     * and adds a repeated name again with the same filter object.
     */
    public static void loadFilters(Context context, ArrayList<String> categories) {

        if (filterModels != null)
            return;

        // Keys are the labels the thumbnails show and the names a category list must use; each key
        // maps to one filter instance and its FilterId.
        Map<String, Pair<GPUImageFilter, FilterIds.FilterId>> filters = new HashMap<String, Pair<GPUImageFilter, FilterIds.FilterId>>();
        filters.put("Emma", new Pair<GPUImageFilter, FilterIds.FilterId>(new EmmaFilter(context), FilterIds.FilterId.I_EMMA));
        filters.put("Olivia", new Pair<GPUImageFilter, FilterIds.FilterId>(new OliviaFilter(context), FilterIds.FilterId.I_OLIVIA));
        filters.put("Ava", new Pair<GPUImageFilter, FilterIds.FilterId>(new BrannanFilter(context), FilterIds.FilterId.I_AVA));
        filters.put("Issabella", new Pair<GPUImageFilter, FilterIds.FilterId>(new EarlyBirdFilter(context), FilterIds.FilterId.I_ISABELLA));
        filters.put("Sophia", new Pair<GPUImageFilter, FilterIds.FilterId>(new SophiaFilter(context), FilterIds.FilterId.I_SOPHIA));
        filters.put("Mia", new Pair<GPUImageFilter, FilterIds.FilterId>(new MiaFilter(context), FilterIds.FilterId.I_MIA));
        filters.put("Charlotte", new Pair<GPUImageFilter, FilterIds.FilterId>(new CharlotteFilter(context), FilterIds.FilterId.I_CHARLOTTE));
        filters.put("Amelia", new Pair<GPUImageFilter, FilterIds.FilterId>(new AmeliaFilter(context), FilterIds.FilterId.I_AMELIA));
        filters.put("Evelyn", new Pair<GPUImageFilter, FilterIds.FilterId>(new EvelynFilter(context), FilterIds.FilterId.I_EVELYN));
        filters.put("Abigail", new Pair<GPUImageFilter, FilterIds.FilterId>(new AbigailFilter(context), FilterIds.FilterId.I_ABIGAIL));
        filters.put("Harper", new Pair<GPUImageFilter, FilterIds.FilterId>(new HarperFilter(context), FilterIds.FilterId.I_HARPER));
        filters.put("Emily", new Pair<GPUImageFilter, FilterIds.FilterId>(new EmilyFilter(context), FilterIds.FilterId.I_EMILY));
        filters.put("Elizabeth", new Pair<GPUImageFilter, FilterIds.FilterId>(new ElizabethFilter(context), FilterIds.FilterId.I_ELIZABETH));
        filters.put("Avery", new Pair<GPUImageFilter, FilterIds.FilterId>(new ToasterFilter(context), FilterIds.FilterId.I_AVERY));
        filters.put("Addison", new Pair<GPUImageFilter, FilterIds.FilterId>(new AddisonFilter(context), FilterIds.FilterId.I_SOFIA));
        filters.put("Ela", new Pair<GPUImageFilter, FilterIds.FilterId>(new ElaFilter(context), FilterIds.FilterId.I_ELLA));
        filters.put("Madison", new Pair<GPUImageFilter, FilterIds.FilterId>(new MadisonFilter(context), FilterIds.FilterId.I_MADISON));
        filters.put("Sketch", new Pair<GPUImageFilter, FilterIds.FilterId>(new GPUImageSketchFilter(), FilterIds.FilterId.GPU_SKETCH));
        filters.put("Convolution3x3", new Pair<GPUImageFilter, FilterIds.FilterId>(new GPUImage3x3ConvolutionFilter(), FilterIds.FilterId.THREE_X_THREE_CONVOLUTION));
        filters.put("Pixelation", new Pair<GPUImageFilter, FilterIds.FilterId>(new GPUImagePixelationFilter(), FilterIds.FilterId.PIXELATION));
        filters.put("ColorInvert", new Pair<GPUImageFilter, FilterIds.FilterId>(new GPUImageColorInvertFilter(), FilterIds.FilterId.INVERT));
        filters.put("Brightness", new Pair<GPUImageFilter, FilterIds.FilterId>(new GPUImageBrightnessFilter(1.0F), FilterIds.FilterId.BRIGHTNESS));
        filters.put("Blend Overlay", new Pair<GPUImageFilter, FilterIds.FilterId>(new GPUImageOverlayBlendFilter(), FilterIds.FilterId.BLEND_OVERLAY));
        filters.put("Temperature", new Pair<GPUImageFilter, FilterIds.FilterId>(new GPUImageWhiteBalanceFilter(5000.0F, 0.0F), FilterIds.FilterId.WHITE_BALANCE));
        filters.put("Vignette", new Pair<GPUImageFilter, FilterIds.FilterId>(new GPUImageVignetteFilter(
                new PointF(0.5F, 0.5F),
                new float[] {0.0F, 0.0F, 0.0F}, 0.3F, 0.75F),
                FilterIds.FilterId.VIGNETTE));

        filterModels = new ArrayList<FilterModel>();
        // Neutral always sits at index 0 with its own EmmaFilter, and onModelSelect never hands
        // position 0's filter to gpuImage.
        filterModels.add(new FilterModel(context.getString(R.string.neutral), new EmmaFilter(context), FilterIds.FilterId.I_NEUTRAL));
        if (categories == null) {
            for (Map.Entry<String, Pair<GPUImageFilter, FilterIds.FilterId>> entry : filters.entrySet()) {
                Pair<GPUImageFilter, FilterIds.FilterId> value = entry.getValue();
                filterModels.add(new FilterModel(entry.getKey(), value.first, value.second));
            }
        } else {
            for (String category : categories) {
                Pair<GPUImageFilter, FilterIds.FilterId> value = filters.get(category);
                if (value != null)
                    filterModels.add(new FilterModel(category, value.first, value.second));
            }
        }
    }

    /**
     * Sets the gallery up for a new photo and may be called again; each call builds a fresh
     * adapter over the same worker and models. The image size must be stored before measureLayout,
     * which reads it.
     */
    public void applyBitmap(Bitmap image) {

        this.imageWidth = image.getWidth();
        this.imageHeight = image.getHeight();
        this.touchImage.invalidate();

        measureLayout();

        this.touchImage.getElementWidth();
        this.touchImage.getElementHeight();
        // viewWidth and viewHeight come from the image size in measureLayout, so both scales are
        // 1.0 here, for example 1200 / 1200.
        float scaleWidth = this.viewWidth / this.imageWidth;
        float scaleHeight = this.viewHeight / this.imageHeight;

        // Builds the model list with no category names if it is still null; otherwise the list
        // from an earlier call is reused.
        loadFilters(this.context, null);

        // The preview shows whatever filter GPUImage already holds; only a tap changes it.
        this.gpuImage.setImage(image);
        this.gpuImage.requestRender();

        this.filterAdapter = new FilterThumbAdapter(context, worker, this, filterModels, this.categories, image);
        // Besides the categories list, the adapter also gets the category strip itself.
        this.filterAdapter.setRecyclerView(this.categoryRecycler);
        this.filterAdapter.setLayout(this.aspectRatio, this.columnWidth, this.elementHeight, scaleWidth, scaleHeight);
        this.filterRecycler.setAdapter(this.filterAdapter);
        this.filterAdapter.notifyDataSetChanged();
        this.filterRecycler.setVisibility(View.VISIBLE);
        // Highlights index 1, the first filter after Neutral, in the adapter only. gpuImage is
        // left unchanged here; selectedPosition is cleared so any filter can be picked again.
        this.selectedPosition = -1;
        this.filterAdapter.setSelectedIndex(1);
        this.filterAdapter.notifyDataSetChanged();
    }

    @Override
    public void onModelSelect(FilterModel filterItem, int position) {

        if (selectedPosition == position) {
            return;
        }

        scrollAdapterTo(position);
        filterAdapter.notifyDataSetChanged();
        selectedPosition = position;

        int currentOffset = filterRecycler.computeHorizontalScrollOffset();
        int expectedOffset = (position - 1) * columnWidth;
        int dx = expectedOffset - currentOffset;

        Timber.d("filter clicked: position %s, model.getLabel() %s, columnWidth %s, offset %s, expectedOffset %s, dx %s, ",
                position,
                filterItem.getLabel(),
                columnWidth,
                currentOffset,
                expectedOffset,
                dx);

        filterRecycler.smoothScrollBy(dx, 0);

        // Resets the label to fully shown and unscaled before the 1250 ms fade, so each tap starts
        // from a full label whatever an earlier fade left behind.
        filterLabel.setVisibility(View.VISIBLE);
        filterLabel.setAlpha(1.0F);
        filterLabel.setScaleX(1.0F);
        filterLabel.setScaleY(1.0F);
        filterLabel.setText(filterItem.getLabel());
        ViewAnimations.fadeOutWithDuration(this.filterLabel, 1250);
        if (position != 0)
            this.gpuImage.setFilter(filterItem.getFilter());

        // The outer listener is told after the preview filter is set, with the same model and
        // position.
        if (listener != null)
            listener.onModelSelect(filterItem, position);
    }

    /**
     * Only moves the adapter's highlight; onModelSelect does the scrolling.
     */
    private void scrollAdapterTo(int position) {
        filterAdapter.setSelectedIndex(position);
    }
}
