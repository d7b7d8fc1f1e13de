/*
 * Caches a filter row's title text and preview image so an adapter can fill them on bind; it
 * registers no click listener itself, so clicks are left to the code that creates or binds the
 * row.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.R;

public class FilterItemHolder extends RecyclerView.ViewHolder {

    public TextView title;
    public ImageView preview;
    public View itemView;

    public FilterItemHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        title = (TextView) itemView.findViewById(R.id.filter_item_title);
        preview = (ImageView) itemView.findViewById(R.id.imageEffectPreview);
    }
}
