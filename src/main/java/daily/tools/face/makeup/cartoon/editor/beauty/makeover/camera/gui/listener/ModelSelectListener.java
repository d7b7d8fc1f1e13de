package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.listener;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.tab.FilterItem;

public interface ModelSelectListener {
    void onModelSelect(FilterItem filterItem, int position);
}
