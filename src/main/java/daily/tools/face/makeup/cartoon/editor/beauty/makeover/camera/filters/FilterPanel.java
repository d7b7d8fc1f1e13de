/*
 * Fills the filter strip and its group-title strip on the filters screen. loadFilters asks
 * FilterRepository for the groups and flattens them into one list headed by a "save original"
 * entry. For each group shown it records the title and the list position of the group's first
 * filter. The two adapters are then attached, and a FilterScrollListener keeps the group strip in
 * step while the filters scroll. The context must be a FiltersActivity for the bottom bar to
 * appear.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.filters;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.FaceDataStore;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.R;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.activities.FiltersActivity;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.artbot.ArtBotFilterAdapter;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.artbot.ArtBotGroupAdapter;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.callback.StatusCallback;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.model.FilterGroup;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.model.FilterItem;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.HorizontalRecyclerView;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.api.FilterRepository;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.ActivityHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import timber.log.Timber;

public class FilterPanel {
    private StatusCallback loader;
    private HorizontalRecyclerView filterRecycler;
    /**
     * Package-visible so FilterScrollListener can scroll it and set its selection.
     */
    HorizontalRecyclerView groupRecycler;
    private Context context;
    ImageView leftArrow;
    ImageView rightArrow;

    public FilterPanel(Context context, ImageView leftArrow, ImageView rightArrow, HorizontalRecyclerView filterRecycler, HorizontalRecyclerView groupRecycler, StatusCallback loader) {
        this.context = context;
        this.filterRecycler = filterRecycler;
        this.groupRecycler = groupRecycler;
        this.loader = loader;
        this.leftArrow = leftArrow;
        this.rightArrow = rightArrow;
        bindClickListeners();
    }

    private void bindClickListeners() {
        leftArrow.setOnClickListener(view -> onLeftArrowClicked());
        rightArrow.setOnClickListener(view -> onRightArrowClicked());
    }

    /**
     * Each entry pairs (group key, filter key) with its FilterItem. Entry 0 is the original, with
     * key "-" and no item. Example: group A with two filters and group B with one gives A's
     * filters positions 1 and 2 and B's filter position 3. Then keys is [A, B], positions is [1,
     * 3] and the group indices are 0, 0, 1.
     */
    public void loadFilters() {
        ArrayList<Pair<Pair<String, String>, FilterItem>> filters = new ArrayList<>();
        filters.add(new Pair<>(new Pair<>("-", context.getString(R.string.str_save_original)), null));
        ArrayList<String> keys = new ArrayList<>();
        ArrayList<Integer> positions = new ArrayList<>();
        // Read once before the fetch, so the face count at call time decides whether the anime
        // group is shown.
        boolean noFaces = FaceDataStore.getInstance().getFaceCount() == 0;
        String animeGroupKey = context.getString(R.string.anime);

        FilterRepository.fetchFilterGroups(context, groups -> {
            // Starts at 1 because the original entry already occupies position 0.
            int index = filters.size();
            // Starts at -1 so the first group that yields a filter gets index 0. Groups that are
            // skipped never advance it, which keeps group indices aligned with keys.
            int groupIndex = -1;
            for (Iterator<Map.Entry<String, FilterGroup>> iterator = groups.entrySet().iterator(); iterator.hasNext();) {
                Map.Entry<String, FilterGroup> group = iterator.next();
                String key = group.getKey();
                boolean firstOfGroup = true;
                for (Map.Entry<String, FilterItem> item : group.getValue().getFilters().entrySet()) {
                    // The anime group is skipped when no faces are stored
                    if (noFaces && key.equalsIgnoreCase(animeGroupKey)) {
                        continue;
                    }
                    FilterItem filter = item.getValue();
                    if (firstOfGroup) {
                        keys.add(key); // only groups that get filters have a title
                        groupIndex++;
                        filter.reset();
                        positions.add(index);
                        firstOfGroup = false;
                    }
                    // The index is the item's position in the filter adapter, and groupIndex is
                    // the position of its title in the group strip; FilterScrollListener relies on
                    // both.
                    filter.setIndex(index);
                    filter.setGroupIndex(groupIndex);
                    index++;
                    String filterKey = item.getKey();
                    filters.add(new Pair<>(new Pair<>(key, filterKey), filter));
                }
            }

            RecyclerView.Adapter filterAdapter = new ArtBotFilterAdapter(context, filters, loader, groupRecycler);
            filterRecycler.setAdapter(filterAdapter);
            filterAdapter.notifyDataSetChanged();
            filterRecycler.setVisibility(View.VISIBLE);
            ActivityHelper.onFiltersLoaded(context);
            // A new scroll listener is added on every completed fetch and shares the same list the
            // adapter shows.
            filterRecycler.addOnScrollListener(new FilterScrollListener(this, filters));

            ArtBotGroupAdapter groupAdapter = new ArtBotGroupAdapter(context, keys, positions, filterRecycler);
            groupRecycler.setAdapter(groupAdapter);
            // When the context is not a FiltersActivity, the cast throws, the error is only logged
            // and the bottom bar is left as it was.
            try {
                ((FiltersActivity) context).showBottomBar();
            } catch (Exception e) {
                Timber.e(e);
            }
        });
    }

    private void onLeftArrowClicked() {
    }

    private void onRightArrowClicked() {
    }
}
