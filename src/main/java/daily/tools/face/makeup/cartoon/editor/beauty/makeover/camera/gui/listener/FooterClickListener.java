/*
 * Footer click callback; FooterItemHolder passes the clicked view, its adapter position and a
 * separate anchor view.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.listener;

import android.view.View;

public interface FooterClickListener {
    void onFooterClick(final View view, final int position, final View anchorView);
}
