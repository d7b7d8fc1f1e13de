/*
 * Three row click hooks, one each for the effect, outline and texture holders, all given view and
 * position.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.listener;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(final View view, final int position);

    void onItemSelect(final View view, final int position);

    void onItemAction(final View view, final int position);
}
