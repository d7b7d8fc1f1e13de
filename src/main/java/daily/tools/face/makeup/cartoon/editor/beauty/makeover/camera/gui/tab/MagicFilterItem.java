/*
 * Holds a magic sub-filter's title, icon resource, on/off state and the DotItemHolder it was last
 * bound to.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.tab;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.holder.DotItemHolder;

/**
 * A magic sub-filter that can be switched on and off. checked is the state the dot shows.
 */
public class MagicFilterItem {
    /**
     * Public and unguarded, starting false; callers flip it directly.
     */
    public boolean checked;
    private String title;
    private int iconRes;
    /**
     * Null until setHolder is first called.
     */
    private DotItemHolder holder;

    public MagicFilterItem(String title, int iconRes) {
        this.title = title;
        this.iconRes = iconRes;
    }

    public String getTitle() {
        return title;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setHolder(DotItemHolder holder) {
        this.holder = holder;
    }
}
