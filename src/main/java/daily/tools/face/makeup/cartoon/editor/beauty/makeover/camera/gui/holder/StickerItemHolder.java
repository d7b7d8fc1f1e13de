/*
 * Caches a sticker row's icon view for an adapter to fill; the ImageLoader given to the
 * constructor is only logged with Timber and not kept, so the holder loads nothing and handles no
 * clicks.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.holder;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.R;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.listener.ImageLoader;

import timber.log.Timber;

public class StickerItemHolder extends RecyclerView.ViewHolder {

    public ImageView icon;
    public View itemView;

    public StickerItemHolder(View itemView, ImageLoader imageLoader) {
        super(itemView);
        Timber.d("what's the purpose of imageLoader? %s", imageLoader);
        this.itemView = itemView;
        icon = (ImageView) itemView.findViewById(R.id.icon);
    }
}
