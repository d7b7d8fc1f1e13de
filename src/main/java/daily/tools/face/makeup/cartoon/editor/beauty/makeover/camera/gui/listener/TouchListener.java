package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.listener;

import android.view.MotionEvent;

public interface TouchListener {
    void onTouchEvent(final MotionEvent event);

    /**
     * Only onTouchEvent must be implemented. The other hooks default to doing nothing.
     */
    default void onStart() {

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
