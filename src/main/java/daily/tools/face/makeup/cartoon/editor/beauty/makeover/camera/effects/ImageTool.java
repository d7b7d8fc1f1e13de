package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.View;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.listener.StateListener;

/**
 * Represents a basic image effect.
 */
public abstract class ImageTool {
    public BeautyTool toolType;

    public RectListener regionListener;

    protected boolean dirty = false;

    private StateListener listener;

    /**
     * Only stored here. Subclasses decide how scale and offset are applied.
     */
    protected float scale, offset;

    protected boolean active;

    /**
     * Flag to indicate that view is paused.
     */
    public boolean paused = false;

    protected boolean enabled = true;

    /**
     * Starts true. OpenCvImageTool.cropBitmap clears it, so a crop is produced only once until it
     * is set again.
     */
    protected boolean pending = true;

    protected int mode = 0;

    protected void setListener(StateListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing when no region listener is set.
     */
    public void notifyRegion(Rect rect) {
        if (regionListener != null) {
            regionListener.onRegionChanged(rect);
        }
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setOffset(float offset) {
        this.offset = offset;
    }

    public StateListener getListener() {
        return listener;
    }

    public float getScale() {
        return scale;
    }

    public float getOffset() {
        return offset;
    }

    /**
     * Checks whether this tool is active
     *
     * @return true if this tool is active
     */
    public boolean isActive() {
        return active;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isDirty() {
        return dirty;
    }

    /**
     * Processes the image.
     *
     * @return the processed image.
     * @see #setSource(android.graphics.Bitmap)
     */
    public abstract Bitmap process(Bitmap destination);

    public void setMode(int mode) {
        this.mode = mode;
    }

    public abstract Bitmap processRegion(Bitmap destination, Rect region);

    public abstract Bitmap cropBitmap(Rect rect);

    /**
     * Set the source bitmap.
     *
     * @param source to work on.
     */
    public abstract void setSource(Bitmap source) throws OutOfMemoryError;

    public abstract void setFlag(boolean flag);

    public abstract void setStrength(int strength);

    public abstract void copyResult(Bitmap destination);

    public abstract Rect getBounds();

    /**
     * Default: no custom touch handling. drawOverlay draws nothing and getTouchListener returns
     * null.
     */
    public boolean hasCustomTouch() {
        return false;
    }

    public void drawOverlay(Canvas canvas, Matrix currentTransformation) {
    }

    public View.OnTouchListener getTouchListener() {
        return null;
    }

    /**
     * Empty by default; tools that keep a copy of the editor's bitmap override it.
     */
    public void onBitmapUpdated(Bitmap bitmap) {
    }

    /**
     * Reset the effect.
     */
    public abstract void reset();

    /**
     * Empty by default. OpenCvImageTool overrides it to drop its Mats.
     */
    public void release() {

    }
}
