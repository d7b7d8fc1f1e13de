/*
 * Runs a sticker picker built from a JSON object whose top-level keys are categories, each an
 * object holding an icon and sticker names. The constructor finds the views, reads the categories
 * and attaches the adapters, in that order because each later step uses the recyclers and lists
 * the earlier ones set. A category tap arrives as onJsonResult, which refills the shared sticker
 * list in place or, on a repeat tap, toggles the grid. A sticker tap arrives as loadImage, which
 * hides the grid and hands the sticker's drawable to the StickerCallback.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.R;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.adapters.StickerAdapter;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.adapters.StickerCategoryAdapter;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.listener.ImageLoader;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.listener.JsonListener;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.tab.Sticker;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.tab.StickerCategory;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.ActivityHelper;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.ScrollArrows;

import java.util.ArrayList;
import java.util.Iterator;

import timber.log.Timber;

import org.json.JSONException;
import org.json.JSONObject;

public class StickerPanel implements JsonListener, ImageLoader, View.OnClickListener {

    private View rootView;
    private Context context;
    private JSONObject json;
    private StickerCallback callback;
    private boolean hasArrows;

    private HorizontalRecyclerView categoryRecycler;
    private RecyclerView stickerRecycler;
    private StickerCategoryAdapter categoryAdapter;
    private StickerAdapter stickerAdapter;

    /**
     * Index of the open category, or -1 before any tap.
     */
    private int selectedCategory;
    private ArrayList<StickerCategory> categories;
    /**
     * One list object for the life of the panel. StickerAdapter gets it in setupAdapters, and
     * onJsonResult clears and refills it, so the adapter sees the change on notifyDataSetChanged.
     */
    private ArrayList<Sticker> stickers;
    private ImageView leftArrow;
    private ImageView rightArrow;

    public StickerPanel(Context context, View rootView, JSONObject json, StickerCallback callback, ImageView leftArrow, ImageView rightArrow, boolean hasArrows) {
        this.context = context;
        this.rootView = rootView;
        this.json = json;
        this.callback = callback;
        this.leftArrow = leftArrow;
        this.rightArrow = rightArrow;
        this.hasArrows = hasArrows;

        findViews();
        loadCategories();
        setupAdapters();
    }

    /**
     * Takes each top-level key as a category name and its "icon" string as the icon, in the order
     * JSONObject.keys() returns them. A key whose object lacks an icon throws JSONException, which
     * is logged, and that category is left out.
     */
    private void loadCategories() {

        selectedCategory = -1;
        categories = new ArrayList<>();
        Iterator<String> iterator = json.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            try {
                StickerCategory category = new StickerCategory();
                category.setName(key);
                String icon = (String)(((JSONObject)json.get(key)).get("icon"));
                category.setIcon(icon);
                categories.add(category);
            } catch (JSONException e) {
                Timber.e(e);
            }
        }
        stickers = new ArrayList<>();
    }

    /**
     * Steps back by categoryAdapter.getItemHeight() to the boundary before the current one. With a
     * step of 150 and offset 400, amount is 2 and the delta is 300 - 400 = -100. categoryAdapter
     * is set only by the task posted in setupAdapters, so the arrows rely on that task having run.
     */
    private void scrollLeft() {
        int scrollX = categoryRecycler.computeHorizontalScrollOffset();
        int amount = scrollX / categoryAdapter.getItemHeight();
        int localDelta = (amount - 1) * categoryAdapter.getItemHeight() - scrollX;
        categoryRecycler.smoothScrollBy(localDelta, 0);
    }

    private void scrollRight() {
        // The same right-edge alignment as the filter strip, with getItemWidth() as the span and
        // getItemHeight() as the step. For example, 1000 % 150 = 100 gives an adjustment of 50,
        // and from offset 0 the delta is (150 + 50) % 150 = 50.
        int adjustment = categoryAdapter.getItemHeight() - (categoryAdapter.getItemWidth() % categoryAdapter.getItemHeight());
        int scrollX = categoryRecycler.computeHorizontalScrollOffset();
        int amount = scrollX / categoryAdapter.getItemHeight();
        int localDelta = ((amount + 1) * categoryAdapter.getItemHeight() - scrollX + adjustment) % categoryAdapter.getItemHeight();
        // A zero result, meaning the edge is already aligned, becomes one full step.
        if (localDelta <= 0)
            localDelta += categoryAdapter.getItemHeight();
        categoryRecycler.smoothScrollBy(localDelta, 0);
    }

    private void setupAdapters() {
        // The real category adapter is built after the current layout pass; until then the empty
        // adapter from findViews stays in place.
        categoryRecycler.post(() -> {
            try {
                categoryAdapter = new StickerCategoryAdapter(context, this, categoryRecycler, categories);
                categoryRecycler.setAdapter(categoryAdapter);
            } catch (Exception e) {
                Timber.e(e);
            }
        });
        stickerAdapter = new StickerAdapter(context, stickerRecycler, this, stickers);
        stickerRecycler.setAdapter(stickerAdapter);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_arrow_left)
            scrollLeft();
        else if (id == R.id.iv_arrow_right)
            scrollRight();
    }

    private void findViews() {

        categoryRecycler = rootView.findViewById(R.id.hrv_sticker_category);
        // Empty placeholder, so the recycler has an adapter before setupAdapters posts the real
        // one.
        categoryRecycler.setAdapter(new StickerCategoryAdapter(context, this, categoryRecycler, new ArrayList<>()));
        stickerRecycler = rootView.findViewById(R.id.grid_sticker_list);

        // Without hasArrows the arrows get no click handler, but the scroll listener below still
        // updates them.
        if (hasArrows) {
            leftArrow.setOnClickListener(this);
            rightArrow.setOnClickListener(this);
        }

        categoryRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                ScrollArrows.update(recyclerView, leftArrow, rightArrow);
            }
        });
    }

    @Override
    public void onJsonResult(int position) {

        if (callback != null)
            callback.onHidden();

        // Tapping the open category again toggles the sticker grid
        if (selectedCategory == position) {
            if (stickerRecycler.getVisibility() == View.VISIBLE)
                stickerRecycler.setVisibility(View.INVISIBLE);
            else
                stickerRecycler.setVisibility(View.VISIBLE);
            return;
        }

        // Recorded before the posted refill runs, so an immediate second tap already counts as a
        // repeat.
        selectedCategory = position;
        ((Activity) context).runOnUiThread(() -> {
            try {
                stickerRecycler.setVisibility(View.VISIBLE);
                String categoryName = categories.get(position).getName();
                Timber.d("Sticker Category Name: %s", categoryName);
                JSONObject stickersInCategory = ((JSONObject)json.get(categoryName));
                stickers.clear();
                Iterator<String> iterator = stickersInCategory.keys();
                while (iterator.hasNext()) {

                    String key = iterator.next();
                    // "order" and "icon" describe the category itself; every other value is read
                    // as a sticker name string.
                    if (key.equals("order"))
                        continue;

                    if (key.equals("icon"))
                        continue;

                    try {
                        Sticker sticker = new Sticker();
                        String stickerName = (String)(stickersInCategory.get(key));
                        sticker.setName(stickerName);
                        stickers.add(sticker);
                    } catch (JSONException e) {
                        Timber.e(e);
                    }
                }

                stickerAdapter.notifyDataSetChanged();
                rootView.invalidate();
            }catch (Exception e){
                Timber.e(e);
            }
        });
    }

    @Override
    public void loadImage(String imagePath, ImageView imageView) {
        Timber.d("imagePath %s, imageView %s", imagePath, imageView);
        stickerRecycler.setVisibility(View.INVISIBLE);
        if (callback != null) {
            callback.onDrawableReady(imageView.getDrawable());
            ActivityHelper.trackStickerSaved(context, imagePath);
        }
    }

    /**
     * Implemented by the panel's owner: onDrawableReady gets the picked sticker's drawable, and
     * onHidden runs on each category tap.
     */
    public interface StickerCallback {
        void onDrawableReady(Drawable drawable);

        void onHidden();
    }
}
