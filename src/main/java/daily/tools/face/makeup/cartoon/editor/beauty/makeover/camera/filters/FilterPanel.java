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
    private HorizontalRecyclerView effectRecycler;
    HorizontalRecyclerView filterRecycler;
    private Context context;
    ImageView backButton;
    ImageView confirmButton;

    public FilterPanel(Context context, ImageView backButton, ImageView confirmButton, HorizontalRecyclerView effectRecycler, HorizontalRecyclerView filterRecycler, StatusCallback loader) {
        this.context = context;
        this.effectRecycler = effectRecycler;
        this.filterRecycler = filterRecycler;
        this.loader = loader;
        this.backButton = backButton;
        this.confirmButton = confirmButton;
        bindClickListeners();
    }

    private void bindClickListeners() {
        backButton.setOnClickListener(view -> onBackClicked());
        confirmButton.setOnClickListener(view -> onConfirmClicked());
    }

    public void loadFilters() {
        ArrayList<Pair<Pair<String, String>, FilterItem>> filters = new ArrayList<>();
        filters.add(new Pair<>(new Pair<>("-", context.getString(R.string.str_save_original)), null));
        ArrayList<String> keys = new ArrayList<>();
        ArrayList<Integer> positions = new ArrayList<>();
        boolean hasFaces = FaceDataStore.getInstance().getFaceCount() == 0;
        String animeGroupKey = context.getString(R.string.anime);
        boolean finalHasFaces = hasFaces;

        FilterRepository.fetchFilterGroups(context, groups -> {
            int index = filters.size();
            int groupIndex = -1;
            for (Iterator iterator = groups.entrySet().iterator(); iterator.hasNext();) {
                Map.Entry group = (Map.Entry) iterator.next();
                String key = (String) group.getKey();
                boolean e = true;
                for (Map.Entry<String, FilterItem> item : ((FilterGroup) group.getValue()).getFilters().entrySet()) {
                    // The anime group is skipped when no faces are stored
                    if (finalHasFaces && key.equalsIgnoreCase(animeGroupKey)) {
                        continue;
                    }
                    FilterItem fltr = item.getValue();
                    if (e) {
                        keys.add(key); // only groups that get filters have a title
                        groupIndex++;
                        fltr.reset();
                        positions.add(index);
                        e = false;
                    }
                    fltr.setIndex(index);
                    fltr.setGroupIndex(groupIndex);
                    index++;
                    String filterKey = item.getKey();
                    filters.add(new Pair<>(new Pair<>(key, filterKey), fltr));
                }
            }

            RecyclerView.Adapter filterAdapter = new ArtBotFilterAdapter(context, filters, loader, filterRecycler);
            effectRecycler.setAdapter(filterAdapter);
            filterAdapter.notifyDataSetChanged();
            effectRecycler.setVisibility(View.VISIBLE);
            ActivityHelper.onFiltersLoaded(context);
            effectRecycler.addOnScrollListener(new FilterScrollListener(this, filters));

            ArtBotGroupAdapter groupAdapter = new ArtBotGroupAdapter(context, keys, positions, effectRecycler);
            filterRecycler.setAdapter(groupAdapter);
            try {
                ((FiltersActivity) context).showBottomBar();
            } catch (Exception e2) {
                Timber.e(e2);
            }
        });
    }

    private void onBackClicked() {
    }

    private void onConfirmClicked() {
    }
}
