/*
 * Keeps the group-title strip in step with the filter strip. On each scroll it takes the first
 * visible filter, scrolls the group strip to that filter's group index and marks that group
 * selected. It reads the same list FilterPanel gave the adapter, so list positions must match
 * adapter positions.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.filters;

import android.util.Pair;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.artbot.ArtBotGroupAdapter;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.model.FilterItem;

import java.util.ArrayList;

class FilterScrollListener extends RecyclerView.OnScrollListener {
   final FilterPanel panel;
   final ArrayList<Pair<Pair<String, String>, FilterItem>> filters;

   FilterScrollListener(FilterPanel panel, ArrayList<Pair<Pair<String, String>, FilterItem>> filters) {
      this.panel = panel;
      this.filters = filters;
   }

   @Override
   public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      super.onScrolled(recyclerView, dx, dy);
      LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
      if (layoutManager == null) {
         return;
      }

      int position = layoutManager.findFirstVisibleItemPosition();
      // Position 0 is the original entry, whose item is null, so scrolling back to the start
      // leaves the group selection unchanged.
      FilterItem item = this.filters.get(position).second;
      if (item != null) {
         int groupIndex = item.getGroupIndex();
         this.panel.groupRecycler.smoothScrollToPosition(groupIndex);
         RecyclerView.Adapter adapter = this.panel.groupRecycler.getAdapter();
         // The selection is updated only when the group strip's adapter is an ArtBotGroupAdapter;
         // otherwise only the scroll happens.
         if (adapter instanceof ArtBotGroupAdapter) {
            ((ArtBotGroupAdapter)adapter).setSelectedPosition(groupIndex);
            return;
         }
      }

   }
}
