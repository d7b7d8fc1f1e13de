/*
 * Watches touches on their way to its children without claiming them, and passes the first
 * finger's contact size to a listener.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * A CoordinatorLayout that never takes touches for itself: every touch goes on to its children.
 * On each finger down it reports the size of the touching finger (its major axis in pixels).
 */
public class NonTouchableCoordinatorLayout extends CoordinatorLayout {

    public interface OnFingerSizeCaughtListener {
        void onFingerSizeCaught(float fingerWidth);
    }

    /**
     * Null by default; touches then pass through with no report.
     */
    private OnFingerSizeCaughtListener fingerSizeListener;

    public NonTouchableCoordinatorLayout(Context context) {
        super(context);
    }

    public NonTouchableCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NonTouchableCoordinatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnFingerSizeCaughtListener(OnFingerSizeCaughtListener listener) {
        this.fingerSizeListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Screens that do not measure the contact report 0; the last known size is then kept.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && fingerSizeListener != null
                && ev.getTouchMajor() > 0) {
            // Only ACTION_DOWN, the first finger, is reported; a second finger's
            // ACTION_POINTER_DOWN is not. getTouchMajor reads pointer 0.
            fingerSizeListener.onFingerSizeCaught(ev.getTouchMajor());
        }
        // Returning false for every event means this layout never takes a gesture from its
        // children; the check above only observes.
        return false;
    }
}
