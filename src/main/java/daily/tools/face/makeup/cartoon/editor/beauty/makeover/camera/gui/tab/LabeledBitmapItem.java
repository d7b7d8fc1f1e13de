/*
 * Keeps a thumbnail bitmap, its label and the TextureItemHolder last bound to it; bitmap and label
 * are fixed by the constructor and only the holder changes.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.tab;

import android.graphics.Bitmap;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.BeautyTool;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.holder.TextureItemHolder;

/**
 * A thumbnail with its label. The last two arguments are not stored, as in BitmapItem.
 */
public class LabeledBitmapItem {
    private Bitmap bitmap;
    private String label;
    /**
     * Null until setHolder is first called.
     */
    private TextureItemHolder holder;

    public LabeledBitmapItem(Bitmap bitmap, String label, String text, BeautyTool options) {
        this.bitmap = bitmap;
        this.label = label;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getLabel() {
        return label;
    }

    public void setHolder(TextureItemHolder holder) {
        this.holder = holder;
    }

    public TextureItemHolder getHolder() {
        return holder;
    }
}
