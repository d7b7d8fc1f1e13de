/*
 * Sets up a SurfaceView whose surface sits above the window and starts transparent, so only what
 * is drawn on it covers the photo.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * A see-through surface laid over the photo, on which BrushSizePanel draws the brush-size circle
 * through getHolder(). It takes no touches, so they reach the views below.
 */
public class TransparentCanvas extends SurfaceView {

    public TransparentCanvas(Context context) {
        this(context, null);
    }

    public TransparentCanvas(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This must be set before the view is attached to take effect, which is why it runs in the
        // constructor.
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSPARENT);
    }
}
