/*
 * Holds one effect row with an icon and an outline image, both looked up once in the constructor;
 * a click on the whole row goes to ItemClickListener.onItemClick with the adapter position, while
 * EffectOutlineHolder and TextureItemHolder use onItemSelect and onItemAction of the same
 * interface.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.holder;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.R;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.listener.ItemClickListener;

public class EffectItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public ImageView icon;
    public View itemView;
    public ImageView iconOutline;
    private ItemClickListener clickListener;

    /**
     * Takes the listener first and the view second, the reverse of DotItemHolder's constructor
     * order.
     */
    public EffectItemHolder(ItemClickListener clickListener, View itemView) {
        super(itemView);

        this.clickListener = clickListener;
        this.itemView = itemView;

        icon = (ImageView) itemView.findViewById(R.id.icon);
        iconOutline = (ImageView) itemView.findViewById(R.id.iconOutline);
        this.itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // With no listener, a click does nothing. The position comes from getAdapterPosition() when the click
        // happens, not when the row was bound.
        if (clickListener != null) clickListener.onItemClick(v, getAdapterPosition());

    }
}
