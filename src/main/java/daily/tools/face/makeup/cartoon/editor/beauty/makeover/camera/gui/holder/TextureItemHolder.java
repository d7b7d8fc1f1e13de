/*
 * Holds a texture row's icon, outline image and label text, all looked up once in the constructor,
 * and sends a click on the whole row to ItemClickListener.onItemAction with the adapter position
 * at click time.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.R;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.listener.ItemClickListener;

public class TextureItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public ImageView icon;
    public View itemView;
    public ImageView iconOutline;
    public TextView textureText;
    private ItemClickListener clickListener;

    public TextureItemHolder(ItemClickListener clickListener, View itemView) {
        super(itemView);
        this.clickListener = clickListener;
        this.itemView = itemView;
        icon = (ImageView) itemView.findViewById(R.id.icon);
        iconOutline = (ImageView) itemView.findViewById(R.id.iconOutline);
        textureText = (TextView) itemView.findViewById(R.id.tv_texture);
        this.itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        // With no listener the click is ignored; this is the only holder here that calls
        // onItemAction, so a shared listener can handle texture clicks separately.
        if (clickListener != null) clickListener.onItemAction(v, getAdapterPosition());
    }
}
