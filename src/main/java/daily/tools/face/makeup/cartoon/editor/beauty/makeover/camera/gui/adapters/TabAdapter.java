/*
 * Shows a row of text tabs and tracks one selected tab by adapter position, restyling rows through
 * bind and notifyItemChanged. A click styles the tapped label, rebinds the previously selected
 * row, records the new index and asks the TabSelectionListener whether to accept the selection. If
 * the listener says no, the index is rolled back and the old tab is clicked again when a
 * RecyclerView was supplied. selectFirstTab sets up the first selection by tagging row 0 true and
 * clicking it, and the click handler passes that on to the listener as the autoSelect flag.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.R;

import java.util.ArrayList;

import timber.log.Timber;

public class TabAdapter extends RecyclerView.Adapter<TabAdapter.TabViewHolder> {

    private Context context;
    private TabSelectionListener listener;
    private ArrayList<String> tabs;
    private RecyclerView recyclerView;

    /**
     * -1 means no tab has been selected yet; bind then leaves the label's styling as it is.
     */
    private int selectedTab = -1;

    public TabAdapter(Context context, ArrayList<String> tabs, RecyclerView recyclerView, TabSelectionListener listener) {
        this.context = context;
        this.tabs = tabs;
        this.listener = listener;
        this.recyclerView = recyclerView;
    }

    /**
     * Without the RecyclerView, a rejected selection restores the index but cannot click the
     * previous tab again.
     */
    public TabAdapter(Context context, ArrayList<String> tabs, TabSelectionListener listener) {
        this.context = context;
        this.tabs = tabs;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(TabViewHolder holder, int position) {
        holder.bind(tabs.get(position));
    }

    @Override
    public TabAdapter.TabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater
                .from(context)
                .inflate(R.layout.tab_item, parent, false);
        return new TabViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return tabs.size();
    }

    public interface TabSelectionListener {
        /**
         * Returns whether the selection is accepted; autoSelect is true only for a click on a
         * label whose tag was set to true, as selectFirstTab does.
         */
        boolean onTabSelected(int selectedFilterIndex, String tabName, boolean autoSelect);
    }


    class TabViewHolder extends RecyclerView.ViewHolder {

        TextView label;

        TabViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.tv_tab);
        }

        void bind(String tabName) {
            label.setText(tabName);

            if (selectedTab == -1) {
                Timber.d("none selected in tabs");
            } else if (selectedTab == getAdapterPosition()) {
                markTabSelected(label);
            } else {
                markTabDeselected(label);
            }

            label.setOnClickListener((view) -> {
                // Read at click time rather than bind time.
                int currentFilterIndex = getAdapterPosition();
                markTabSelected(label);
                // Kept so that a rejected selection can be undone.
                int previousSelectedTab = selectedTab;
                if (selectedTab != currentFilterIndex) {
                    // The old index is passed before it is overwritten, so the old row is rebound
                    // with the deselected style.
                    TabAdapter.this.notifyItemChanged(selectedTab);
                    selectedTab = currentFilterIndex;
                }

                boolean performSelection = false;
                if (listener != null) {
                    Object tag = label.getTag();
                    // a tag set to true marks a programmatic click on the first tab
                    if (tag instanceof Boolean) {
                        if ((boolean) tag) {
                            performSelection = true;
                            // Reset so later taps on this label count as ordinary user clicks.
                            label.setTag(false);
                            // Rebinds the newly selected row, which now matches selectedTab and is
                            // styled as selected.
                            TabAdapter.this.notifyItemChanged(selectedTab);
                        }

                    }
                    // False means the selection is rejected. This label is then unstyled, the
                    // previous tab is selected again and its holder is clicked, which runs this
                    // same handler for that tab. If that holder is not attached, it is not clicked.
                    boolean allowed = listener.onTabSelected(currentFilterIndex, tabName, performSelection);

                    if (!allowed) {
                        Timber.d("previousPosition: %s", previousSelectedTab);
                        markTabDeselected(label);
                        selectedTab = previousSelectedTab;
                        if (recyclerView != null) {
                            TabViewHolder holder = (TabViewHolder) recyclerView.findViewHolderForAdapterPosition(previousSelectedTab);
                            if (holder != null)
                                holder.label.performClick();
                        }
                    }
                }
            });
        }
    }


    /**
     * Selected style: white bold text on the tab background.
     */
    private void markTabSelected(TextView label) {
        int selectedTextColor = ContextCompat.getColor(context, R.color.white);
        label.setBackgroundResource(R.drawable.bg_tab);
        label.setTextColor(selectedTextColor);
        label.setTypeface(null, Typeface.BOLD);
        Timber.d("markTabAsSelected was called");
    }

    /**
     * Deselected style: normal-weight text in the deselected colour on the unselected background.
     */
    private void markTabDeselected(TextView label) {
        int deselectedTextColor = ContextCompat.getColor(context, R.color.detail_text_tab_deselected);
        label.setBackgroundResource(R.drawable.bg_tab_unselected);
        label.setTextColor(deselectedTextColor);
        label.setTypeface(null, Typeface.NORMAL);
    }

    public void selectFirstTab(Handler handler, RecyclerView recyclerView) {
        // Re-posts itself on the handler for as long as hasPendingAdapterUpdates() returns true,
        // then marks row 0 with a true tag and clicks it. If row 0 has no holder at that point,
        // nothing is selected.
        handler.post(() -> {
            if (!recyclerView.hasPendingAdapterUpdates()) {
                Timber.d("recyclerView is ready to performClick on first item");
                // findViewHolderForAdapterPosition returns null when row 0 is not laid out, so
                // nothing is clicked in that case.
                TabViewHolder holder = (TabViewHolder) recyclerView.findViewHolderForAdapterPosition(0);
                if (holder != null) {
                    holder.label.setTag(true);
                    holder.label.performClick();
                }
            } else {
                selectFirstTab(handler, recyclerView);
            }
        });
    }

}
