/*
 * Finds the same icon and outline image as EffectItemHolder, but a row click reaches
 * ItemClickListener through onItemSelect rather than onItemClick, so one listener can tell the two
 * row kinds apart.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.holder;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.R;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.listener.ItemClickListener;

public class EffectOutlineHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public ImageView icon;
    public View itemView;
    public ImageView iconOutline;
    private ItemClickListener clickListener;

    public EffectOutlineHolder(ItemClickListener clickListener, final View itemView) {
        super(itemView);

        this.clickListener = clickListener;
        this.itemView = itemView;

        icon = (ImageView) itemView.findViewById(R.id.icon);
        iconOutline = (ImageView) itemView.findViewById(R.id.iconOutline);
        this.itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        // A null listener leaves clicks unhandled; the position is read when the click happens.
        if (clickListener != null) clickListener.onItemSelect(v, getAdapterPosition());
    }
}
