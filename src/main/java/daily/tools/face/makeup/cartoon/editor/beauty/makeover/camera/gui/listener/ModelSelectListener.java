/*
 * Called with the chosen FilterModel and its list position when a filter model is selected.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.listener;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.tab.FilterModel;

public interface ModelSelectListener {
    void onModelSelect(FilterModel filterItem, int position);
}
