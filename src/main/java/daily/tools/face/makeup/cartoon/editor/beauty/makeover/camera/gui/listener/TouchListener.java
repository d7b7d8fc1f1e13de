package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.listener;

import android.view.MotionEvent;

public interface TouchListener {
    void onImageTouch(final MotionEvent event);

    /**
     * Only onImageTouch must be implemented. The other hooks default to doing nothing.
     */
    default void onApply() {

    }

    default void onMove() {

    }

    default void onCancel() {

    }

    default void onEnd() {

    }

    default void onRelease() {

    }
}
