/*
 * Applies one of five nose adjustments (size, width, narrow, lift, tip) to an OpenCV image through
 * the native face engine. setPart chooses the part, and setValue stores a slider value in that
 * part's field. Size and width are stored negated. Each change calls notifyRegion(null) so the
 * image is redrawn. processMat clones the source and applies only the selected part's value.
 * setSource loads the bitmap, zeroes all five values and selects NOSE_SIZE, and process needs it
 * to have run. The applying flag drops changes made during a native call.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effect.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.widget.TextView;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.FaceDataStore;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.SelfixApp;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.BeautyTool;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.OpenCvImageTool;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.face.tracking.FloatValue;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.BrushSizePanel;

import java.security.InvalidParameterException;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.ErrorLogger;

import org.opencv.core.Mat;

public class NoseTool extends OpenCvImageTool implements FloatValue {

    /**
     * While false, processMat returns the previous destMat. Only setPart and setSource set it.
     */
    private boolean dirty = false;
    /**
     * True only during the native call in processMat. The setters and setPart return early while
     * it is set.
     */
    private boolean applying = false;

    private float noseSize = 0.0f;
    private float noseWidth = 0.0f;
    private float noseNarrow = 0.0f;
    private float noseLift = 0.0f;
    private float noseTip = 0.0f;

    /**
     * Selected adjustment, read by getValue, setValue and processMat. It is null until setPart or
     * setSource.
     */
    private NosePart noseMode = null;

    Rect bounds = new Rect();

    public NoseTool(
            Context context,
            BrushSizePanel controller,
            TextView description) {
        this.toolType = BeautyTool.NOSE;
        reset();
    }

    /**
     * Each private setter drops the value during a native call. Otherwise it stores the value and
     * requests a full redraw.
     */
    private void setNoseLift(float value) {
        if (applying) return;
        this.noseLift = value;
        notifyRegion(null);
    }

    private void setNoseNarrow(float value) {
        if (applying) return;
        this.noseNarrow = value;
        notifyRegion(null);
    }

    private void setNoseSize(float value) {
        if (applying) return;
        this.noseSize = value;
        notifyRegion(null);
    }

    private void setNoseTip(float value) {
        if (applying) return;
        this.noseTip = value;
        notifyRegion(null);
    }

    private void setNoseWidth(float value) {
        if (applying) return;
        this.noseWidth = value;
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
     * Re-selecting the current part does nothing. A different part marks the tool dirty so the
     * next processMat applies it.
     */
    public void setPart(NosePart mode) {
        if (applying) return;
        if (this.noseMode == mode) return;
        this.noseMode = mode;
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
        // A new source clears all five values, so the new image starts unadjusted with NOSE_SIZE
        // selected.
        noseSize = 0.0f;
        noseWidth = 0.0f;
        noseNarrow = 0.0f;
        noseLift = 0.0f;
        noseTip = 0.0f;
        dirty = true;
        this.noseMode = NosePart.NOSE_SIZE;
    }

    @Override
    public Bitmap process(Bitmap destination) {
        // The destination must be mutable and match the source bitmap in size and config. When its
        // size differs from resultMat, a scaled copy is written and returned instead of destination.
        if (!destination.isMutable()) {
            throw new InvalidParameterException("Destination bitmap must be mutable.");
        }
        // The sourceBitmap check must come before the size comparison below, which reads
        // sourceBitmap.
        if (sourceBitmap == null) throw new IllegalStateException("Tool not initialized");
        if (destination.getWidth() != sourceBitmap.getWidth() || destination.getHeight() != sourceBitmap.getHeight() ||
                !destination.getConfig().equals(sourceBitmap.getConfig())) {
            throw new InvalidParameterException("Destination bitmap must have same size and type as source bitmap.");
        }

        if (destination.getWidth() != resultMat.cols() || destination.getHeight() != resultMat.rows())
            destination = Bitmap.createScaledBitmap(destination, resultMat.cols(), resultMat.rows(), false);
        org.opencv.android.Utils.matToBitmap(resultMat, destination);
        return destination;
    }

    @Override
    public float getValue() {
        // Returns the stored value. Size and width are stored negated, so in NOSE_SIZE,
        // setValue(0.4) stores -0.4 and getValue then returns -0.4. Gives 0 while no part is
        // selected yet.
        float value = 0;
        if (noseMode == null) return value;
        switch (noseMode) {
            case NOSE_SIZE:
                value = noseSize;
                break;
            case NOSE_WIDTH:
                value = noseWidth;
                break;
            case NOSE_NARROW:
                value = noseNarrow;
                break;
            case NOSE_LIFT:
                value = noseLift;
                break;
            case NOSE_TIP:
                value = noseTip;
                break;
        }
        return value;
    }

    @Override
    public void setValue(float value) {
        // The log line runs before the null check, so values sent with no part selected are still
        // logged.
        ErrorLogger.log("toolMode noseMode: %s, value: %s", noseMode, value);
        if (noseMode == null) return;
        // Size and width take the inverted slider value.
        switch (noseMode) {
            // Example: setValue(0.5) in NOSE_WIDTH stores -0.5, and processMat passes -0.5 to
            // applyNoseWidth. In NOSE_LIFT it stores and passes 0.5.
            case NOSE_SIZE:
                setNoseSize(-value);
                break;
            case NOSE_WIDTH:
                setNoseWidth(-value);
                break;
            case NOSE_NARROW:
                setNoseNarrow(value);
                break;
            case NOSE_LIFT:
                setNoseLift(value);
                break;
            case NOSE_TIP:
                setNoseTip(value);
                break;
        }
    }

    @Override
    public Mat processMat(Mat srcMat, Mat destMat, org.opencv.core.Rect region) {
        // If nothing has marked the tool dirty, the caller's destMat comes back untouched and is
        // not released.
        if (!dirty)
            return destMat;
        // The old destination is released before it is replaced, so only the returned Mat stays
        // valid.
        if (destMat != null)
            destMat.release();

        Mat result = srcMat.clone();
        // If face data is not loaded, the clone is returned without any nose change.
        if (FaceDataStore.getInstance().isLoaded() && !applying) {
            applying = true;
            if (!result.empty()) {
                // Only the selected part's stored value goes to the engine. The other four values
                // are kept but not applied in this call.
                switch (noseMode) {
                    case NOSE_SIZE:
                        SelfixApp.getFaceEngine().applyNoseSize(result.getNativeObjAddr(), noseSize);
                        break;
                    case NOSE_WIDTH:
                        SelfixApp.getFaceEngine().applyNoseWidth(result.getNativeObjAddr(), noseWidth);
                        break;
                    case NOSE_NARROW:
                        SelfixApp.getFaceEngine().applyNoseNarrow(result.getNativeObjAddr(), noseNarrow);
                        break;
                    case NOSE_LIFT:
                        SelfixApp.getFaceEngine().applyNoseLift(result.getNativeObjAddr(), noseLift);
                        break;
                    case NOSE_TIP:
                        SelfixApp.getFaceEngine().applyNoseTip(result.getNativeObjAddr(), noseTip);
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
     * Adjustments that setPart can select. Each maps to one field, one setter and one native apply
     * call.
     */
    public enum NosePart {
        NOSE_SIZE,
        NOSE_WIDTH,
        NOSE_NARROW,
        NOSE_LIFT,
        NOSE_TIP
    }
}
