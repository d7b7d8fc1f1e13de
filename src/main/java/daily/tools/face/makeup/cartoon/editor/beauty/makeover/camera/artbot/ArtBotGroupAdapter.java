/*
 * Lists filter group names in a horizontal strip. Tapping a name highlights it and smooth-scrolls
 * the filter strip to that group's first filter, which is read from groupPositions at the same
 * index. The filter adapter also sets the highlight through setSelectedPosition when a filter is
 * tapped, so both adapters drive the one index kept here.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.artbot;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.R;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.SmoothScrollerFactory;

import java.util.ArrayList;

import timber.log.Timber;

public class ArtBotGroupAdapter extends RecyclerView.Adapter<ArtBotGroupAdapter.GroupViewHolder> {

  private Context context;
  private ArrayList<String> groupNames;
  /**
   * Position in the filter strip where each group begins, kept parallel to groupNames.
   */
  private ArrayList<Integer> groupPositions;
  private Typeface typeface;
  private RecyclerView filterRecycler;
  /**
   * Built once against the filter strip's layout manager and reused for every scroll by resetting
   * its target.
   */
  private RecyclerView.SmoothScroller smoothScroller;
  /**
   * -1 means no group is highlighted yet, and bind then leaves the layout's default style.
   */
  private int selectedPosition = -1;

  public ArtBotGroupAdapter(Context context, ArrayList<String> groupNames, ArrayList<Integer> groupPositions, RecyclerView filterRecycler) {
    this.context = context;
    this.groupNames = groupNames;
    this.groupPositions = groupPositions;
    typeface = ResourcesCompat.getFont(context, R.font.roboto);
    this.filterRecycler = filterRecycler;
    smoothScroller = SmoothScrollerFactory.createSmoothScroller(
        context, (LinearLayoutManager) filterRecycler.getLayoutManager());

  }

  // called by the filter adapter to highlight a group
  public void setSelectedPosition(int position) {
    selectedPosition = position;
    // Rebinds every row, since the previously highlighted row is not tracked separately.
    notifyDataSetChanged();
  }

  @Override
  public void onBindViewHolder(GroupViewHolder holder, int position) {
    String groupName = groupNames.get(position);
    holder.bind(groupName);
  }

  @Override
  public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(context).inflate(R.layout.item_art_bot_group, parent, false);
    return new GroupViewHolder(view);
  }

  @Override
  public int getItemCount() {
    return groupNames.size();
  }

  class GroupViewHolder extends RecyclerView.ViewHolder {

    TextView nameView;
    ConstraintLayout container;

    GroupViewHolder(View itemView) {
      super(itemView);
      nameView = itemView.findViewById(R.id.art_bot_group_name);
      container = itemView.findViewById(R.id.art_bot_group_container);
    }

    private void applySelectedStyle() {
      int color = ContextCompat.getColor(context, R.color.colorAccent);
      nameView.setTextColor(color);
      nameView.setTypeface(typeface, Typeface.BOLD);
    }

    private void applyNormalStyle() {
      int color = ContextCompat.getColor(context, R.color.tool_text_color);
      nameView.setTextColor(color);
      nameView.setTypeface(typeface);
    }

    void bind(String groupName) {
      if (selectedPosition == -1) {
        Timber.d("none selected in artbot groups");
      } else if (selectedPosition == getAdapterPosition()) {
        applySelectedStyle();
      } else {
        applyNormalStyle();
      }

      nameView.setText(groupName);

      container.setOnClickListener(view -> {
        // Styling happens before the index check, so a repeated tap on the selected group keeps
        // its look without scrolling again.
        applySelectedStyle();
        int position = getAdapterPosition();
        // only call when a new index is set
        // (items can be clicked repeatedly).
        if (selectedPosition != position) {
          ArtBotGroupAdapter.this.notifyItemChanged(selectedPosition); // = de-select prev group
          selectedPosition = position; // new group item position

          // For example, with groupPositions [0, 5, 12], tapping group 2 scrolls the filter strip
          // until position 12 comes into view.
          Integer groupStart = groupPositions.get(selectedPosition);
          LinearLayoutManager manager = (LinearLayoutManager) filterRecycler.getLayoutManager();
          if (manager != null) {
            smoothScroller.setTargetPosition(groupStart);
            manager.startSmoothScroll(smoothScroller);
          }
        }
      });

    }
  }
}
