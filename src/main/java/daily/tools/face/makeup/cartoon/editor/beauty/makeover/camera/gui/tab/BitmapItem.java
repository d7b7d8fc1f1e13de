/*
 * Keeps one strip thumbnail bitmap and the EffectOutlineHolder last bound to it, so the row
 * showing the item can be reached from the item.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.tab;

import android.graphics.Bitmap;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.BeautyTool;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.holder.EffectOutlineHolder;

/**
 * One thumbnail of the bitmap strip. Like TabItem, only the bitmap and the holder it was last
 * bound to are kept; the text and tool arguments are not stored.
 */
public class BitmapItem {
    private Bitmap bitmap;
    /**
     * Null until setHolder is first called.
     */
    private EffectOutlineHolder holder;

    public BitmapItem(Bitmap bitmap, String text, BeautyTool options) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setHolder(EffectOutlineHolder holder) {
        this.holder = holder;
    }

    public EffectOutlineHolder getHolder() {
        return holder;
    }
}
