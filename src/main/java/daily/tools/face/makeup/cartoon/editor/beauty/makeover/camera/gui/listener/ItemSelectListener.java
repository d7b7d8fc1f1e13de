package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.listener;

import android.view.View;

public interface ItemSelectListener {
    /**
     * DotItemHolder calls this with the clicked row view and getAdapterPosition().
     */
    void onSelect(final View view, final int position);
}
