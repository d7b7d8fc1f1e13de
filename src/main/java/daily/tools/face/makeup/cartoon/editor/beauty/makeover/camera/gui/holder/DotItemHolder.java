/*
 * Holds one list row with a dot: the constructor finds the icon, title and dot child views once,
 * and a click anywhere on the row goes through onClick to the ItemSelectListener with the row's
 * adapter position at click time.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.R;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.listener.ItemSelectListener;

public class DotItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public View itemView, dot;
    public ImageView icon;
    public TextView title;
    private ItemSelectListener selectListener;

    public DotItemHolder(View itemView, ItemSelectListener listener) {
        super(itemView);

        this.itemView = itemView;
        icon = (ImageView) itemView.findViewById(R.id.icon);
        title = (TextView) itemView.findViewById(R.id.title);
        dot = itemView.findViewById(R.id.vw_dot);
        this.selectListener = listener;
        this.itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // With no listener, a click is dropped; getAdapterPosition() returns
        // RecyclerView.NO_POSITION (-1) if the row is no longer bound or is still awaiting layout.
        if (selectListener != null) {
            selectListener.onSelect(v, getAdapterPosition());
        }
    }
}
