/*
 * Applies one lips adjustment (size, height or width) to an OpenCV image through the native face
 * engine. The caller picks a part with setPart and sends a slider value through setValue. That
 * value is stored in the part's field, and notifyRegion(null) asks for a full redraw. processMat
 * then clones the source Mat and has the engine apply only the selected part's value to that
 * clone. setSource has to run before process, because it loads the source bitmap and resets every
 * value and the part. The applying flag blocks changes to values and part while a native call
 * runs.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effect.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.FaceDataStore;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.SelfixApp;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.BeautyTool;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.OpenCvImageTool;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.face.tracking.FloatValue;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.BrushSizePanel;

import java.security.InvalidParameterException;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.ErrorLogger;

import org.opencv.core.Mat;

public class LipsTool extends OpenCvImageTool implements FloatValue {
    /**
     * Selected part. setValue and getValue read and write its field, and processMat applies it. It
     * is null until setPart or setSource sets it.
     */
    private LipsPart lipsMode;

    /**
     * While false, processMat hands back the previous destMat. Only setPart and setSource set it.
     */
    private boolean dirty = false;
    /**
     * True only while processMat is inside a native engine call. The setters return early while it
     * is set, so a value that arrives during a render is dropped, not queued.
     */
    private boolean applying = false;

    private float lipsSize = 0.0f;
    private float lipsHeight = 0.0f;
    private float lipsWidth = 0.0f;

    Rect bounds = new Rect();

    public LipsTool(Context context, BrushSizePanel controller) {
        this.toolType = BeautyTool.LIPS;
        reset();
    }

    /**
     * Each private setter ignores input during a native call. Otherwise it stores the value and
     * calls notifyRegion(null) to redraw the whole image.
     */
    private void setLipsHeight(float height) {
        if (applying) return;
        this.lipsHeight = height;
        notifyRegion(null);
    }

    private void setLipsSize(float size) {
        if (applying) return;
        this.lipsSize = size;
        notifyRegion(null);
    }

    private void setLipsWidth(float width) {
        if (applying) return;
        this.lipsWidth = width;
        notifyRegion(null);
    }

    @Override
    public void setFlag(boolean flag) {
    }

    @Override
    public Rect getBounds() {
        return bounds;
    }

    @Override
    public void reset() {
        bounds.setEmpty();
    }

    /**
     * Choosing the part that is already selected does nothing. A new part marks the tool dirty so
     * the next processMat applies it.
     */
    public void setPart(LipsPart mode) {
        if (applying) return;
        if (this.lipsMode == mode) return;
        this.lipsMode = mode;
        this.dirty = true;
        notifyRegion(null);
    }

    @Override
    public Bitmap cropBitmap(Rect region) {
        return null;
    }

    @Override
    public void setSource(Bitmap source) throws OutOfMemoryError {
        super.setSource(source);
        // A new source starts with all three values at zero, so earlier slider positions do not
        // carry over. The part is reset to LIPS_SIZE.
        lipsSize = 0.0f;
        lipsHeight = 0.0f;
        lipsWidth = 0.0f;
        dirty = true;
        this.lipsMode = LipsPart.LIPS_SIZE;
    }

    @Override
    public Bitmap process(Bitmap destination) {
        // The destination must be mutable and match the source bitmap in size and config. If it
        // does not match resultMat's size, a scaled copy is written and returned instead of destination.
        if (!destination.isMutable()) {
            throw new InvalidParameterException("Destination bitmap must be mutable.");
        }
        if (sourceBitmap == null) throw new IllegalStateException("Tool not initialized");
        if (destination.getWidth() != sourceBitmap.getWidth() || destination.getHeight() != sourceBitmap.getHeight() ||
                !destination.getConfig().equals(sourceBitmap.getConfig())) {
            throw new InvalidParameterException("Destination bitmap must have same size and type as source bitmap.");
        }

        if (destination.getWidth() != resultMat.cols() || destination.getHeight() != resultMat.rows())
            destination = Bitmap.createScaledBitmap(destination, resultMat.cols(), resultMat.rows(), false);
        // matToBitmap writes into whichever bitmap is returned: the caller's destination, or the
        // scaled copy.
        org.opencv.android.Utils.matToBitmap(resultMat, destination);
        return destination;
    }

    @Override
    public float getValue() {
        // Returns the field of the selected part, or 0 when no part is set. For example, after
        // setPart(LIPS_WIDTH) and setValue(0.3), this returns 0.3.
        float value = 0;
        if (lipsMode == null) return value;
        switch (lipsMode) {
            case LIPS_SIZE:
                value = lipsSize;
                break;
            case LIPS_HEIGHT:
                value = lipsHeight;
                break;
            case LIPS_WIDTH:
                value = lipsWidth;
                break;
        }
        return value;
    }

    @Override
    public void setValue(float value) {
        // The log line comes before the null check, so calls made before any part is selected are
        // still logged.
        ErrorLogger.log("toolMode lipsMode: %s, value: %s", lipsMode, value);
        if (lipsMode == null) return;
        switch (lipsMode) {
            case LIPS_SIZE:
                setLipsSize(value);
                break;
            case LIPS_HEIGHT:
                setLipsHeight(value);
                break;
            case LIPS_WIDTH:
                setLipsWidth(value);
                break;
        }
    }

    @Override
    public Mat processMat(Mat srcMat, Mat destMat, org.opencv.core.Rect region) {
        // If neither setPart nor setSource has marked the tool dirty, the caller gets its own
        // destMat back untouched.
        if (!dirty)
            return destMat;
        // The old destination is released before a fresh clone replaces it, so the caller must use
        // the returned Mat and not the destMat it passed in.
        if (destMat != null)
            destMat.release();

        Mat result = srcMat.clone();
        // Only the currently selected lips adjustment is applied natively.
        if (FaceDataStore.getInstance().isLoaded() && !applying) {
            // The engine edits result in place through its native address. If face data is not
            // loaded, the clone is returned unmodified.
            applying = true;
            if (!result.empty()) {
                switch (lipsMode) {
                    case LIPS_SIZE:
                        SelfixApp.getFaceEngine().applyLipsSize(result.getNativeObjAddr(), lipsSize);
                        break;
                    case LIPS_HEIGHT:
                        SelfixApp.getFaceEngine().applyLipsHeight(result.getNativeObjAddr(), lipsHeight);
                        break;
                    case LIPS_WIDTH:
                        SelfixApp.getFaceEngine().applyLipsWidth(result.getNativeObjAddr(), lipsWidth);
                        break;
                }
            }
            applying = false;
        }
        return result;
    }

    @Override
    public void onBitmapUpdated(Bitmap bitmap) {
    }

    /**
     * Adjustments that setPart can select. Each one maps to one stored value and one native apply
     * call.
     */
    public enum LipsPart {
        LIPS_SIZE,
        LIPS_HEIGHT,
        LIPS_WIDTH
    }
}
