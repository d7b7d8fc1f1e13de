/*
 * Abstract AppCompatImageView that declares EditorView, leaving the tool methods to subclasses
 * while the view itself supplies setImageBitmap and invalidate.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.imageview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public abstract class BaseImageViewImp extends AppCompatImageView implements EditorView {
    public BaseImageViewImp(Context context) {
        super(context);
    }

    public BaseImageViewImp(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseImageViewImp(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
