/*
 * Reshapes the eyebrows through the native engine with five adjustments: thickness, lift, shape,
 * tilt and raise. Each adjustment keeps its own stored value. setValue and getValue act on the
 * current mode only, and setMode switches mode and marks the tool dirty. processMat copies
 * sourceMat and calls the single engine method for the current mode with that mode's value.
 * setSource zeroes every value, selects EYEBROW_THICK and sets dirty, and processMat does nothing
 * until dirty is set.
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

import timber.log.Timber;

import org.opencv.android.Utils;
import org.opencv.core.Mat;

public class EyebrowShapeTool extends OpenCvImageTool implements FloatValue {

    public enum EyebrowMode {
        EYEBROW_THICK,
        EYEBROW_LIFT,
        EYEBROW_SHAPE,
        EYEBROW_TILT,
        EYEBROW_RAISE,
    }

    /**
     * Null until setSource or setMode. setValue returns early while it is null. getValue switches
     * on it directly and would throw NullPointerException on null.
     */
    private EyebrowMode mode;

    /**
     * setSource and mode changes set this flag, and nothing in this class clears it. Before it is
     * set, processMat returns destMat untouched.
     */
    private boolean dirty = false;

    /**
     * Raised only while the engine call runs. During that window setMode and the five setters
     * return at once and discard their argument.
     */
    private boolean processing = false;

    /**
     * Separate stores per mode, kept across mode changes, so getValue shows the last setting of
     * whichever mode is selected.
     */
    private float thickValue = 0.0f;
    private float liftValue = 0.0f;
    private float shapeValue = 0.0f;
    private float tiltValue = 0.0f;
    private float raiseValue = 0.0f;

    Rect bounds = new Rect();

    public EyebrowShapeTool(Context context, BrushSizePanel brushSizePanel) {
        super();
        this.toolType = BeautyTool.EYEBROW_RESHAPE;
        this.reset();
    }

    /**
     * The setters share one pattern: skip while processing, store the value, request a redraw.
     * Only setValue calls them.
     */
    private void setLiftValue(float liftValue) {
        if (processing) {
            return;
        }

        this.liftValue = liftValue;

        notifyRegion(null);
    }

    private void setRaiseValue(float raiseValue) {
        if (processing) {
            return;
        }

        this.raiseValue = raiseValue;

        notifyRegion(null);
    }

    private void setShapeValue(float shapeValue) {
        if (processing) {
            return;
        }

        this.shapeValue = shapeValue;

        notifyRegion(null);
    }

    private void setThickValue(float thickValue) {
        if (processing) {
            return;
        }

        this.thickValue = thickValue;

        notifyRegion(null);
    }

    private void setTiltValue(float tiltValue) {
        if (processing) {
            return;
        }

        this.tiltValue = tiltValue;

        notifyRegion(null);
    }

    public void setMode(EyebrowMode mode) {
        if (processing) {
            return;
        }

        // Choosing the mode already in use returns without touching dirty or requesting a redraw.
        if (this.mode == mode) {
            return;
        }

        this.mode = mode;
        this.dirty = true;

        notifyRegion(null);
    }

    @Override
    public void setFlag(boolean value)
    {

    }

    @Override
    public void setSource(Bitmap source) throws OutOfMemoryError {
        // All five adjustments restart at zero for each new source. Mode is assigned without
        // notifyRegion, so no redraw is requested here.
        super.setSource(source);

        thickValue = 0.0f;
        liftValue = 0.0f;
        shapeValue = 0.0f;
        tiltValue = 0.0f;
        raiseValue = 0.0f;

        dirty = true;

        this.mode = EyebrowMode.EYEBROW_THICK;
    }

    @Override
    public float getValue() {
        switch (this.mode)
        {
            case EYEBROW_THICK:
                return this.thickValue;
            case EYEBROW_LIFT:
                return this.liftValue;
            case EYEBROW_SHAPE:
                return this.shapeValue;
            case EYEBROW_TILT:
                return this.tiltValue;
            case EYEBROW_RAISE:
                return this.raiseValue;
        }
        // Not reached for any of the five current constants. A constant added later without a case
        // would yield 0.
        return 0.0f;
    }

    @Override
    public void reset() {
        bounds.setEmpty();
    }

    @Override
    public Rect getBounds() {
        return bounds;
    }

    @Override
    public Bitmap process(Bitmap destination) {

        if (!destination.isMutable()) {
            throw new InvalidParameterException("Destination bitmap must be mutable.");
        }

        if (sourceBitmap == null) {
            throw new IllegalStateException("Tool not initialized");
        }

        if ((destination.getWidth() != sourceBitmap.getWidth())
                || (destination.getHeight() != sourceBitmap.getHeight())
                || (!destination.getConfig().equals(sourceBitmap.getConfig()))) {
            throw new InvalidParameterException(
                    "Destination bitmap must have same size and type as source bitmap.");
        }

        // A size mismatch with resultMat swaps destination for a scaled copy, which is then filled
        // and returned instead of the argument.
        if ((destination.getWidth() != resultMat.cols()) || (destination.getHeight() != resultMat.rows())) {
            destination = Bitmap.createScaledBitmap(destination, resultMat.cols(), resultMat.rows(), false);
        }

        Utils.matToBitmap(resultMat, destination);
        return destination;
    }

    @Override
    public void copyResult(Bitmap destination) {

    }

    @Override
    public void setValue(float value) {
        Timber.i("toolMode eyebrowMode: %s, value: %s", this.mode, value);

        if (this.mode == null) {
            return;
        }

        // Example: in EYEBROW_RAISE mode, setValue(-0.2f) stores raiseValue as -0.2 and asks for a
        // redraw, while the other four values stay as they were.
        switch (this.mode) {
            case EYEBROW_THICK:
                setThickValue(value);
                break;
            case EYEBROW_LIFT:
                setLiftValue(value);
                break;
            case EYEBROW_SHAPE:
                setShapeValue(value);
                break;
            case EYEBROW_TILT:
                setTiltValue(value);
                break;
            case EYEBROW_RAISE:
                setRaiseValue(value);
                break;
        }
    }

    @Override
    public Mat processMat(Mat sourceMat, Mat destMat, org.opencv.core.Rect region) {

        // Until setSource or a mode change sets dirty, the incoming Mat is returned untouched.
        if (!dirty) {
            return destMat;
        }

        // From here on destMat is released before the clone is made, so callers must replace their
        // reference with the returned Mat.
        if (destMat != null) {
            destMat.release();
        }

        Mat result = sourceMat.clone();

        FaceDataStore faceStore = FaceDataStore.getInstance();

        // Without loaded face data, or on re-entry, the copy is returned with no reshaping.
        if (!faceStore.isLoaded() || processing) {
            return result;
        }

        processing = true;

        if (!result.empty()) {
            // One engine call per pass, for the current mode only. For example, with thickValue at
            // 0.5 and mode EYEBROW_TILT, only tiltValue is applied to this clone.
            switch (this.mode) {
                case EYEBROW_THICK:
                    SelfixApp.getEngine().applyEyebrowThick(result.getNativeObjAddr(), thickValue);
                    break;
                case EYEBROW_LIFT:
                    SelfixApp.getEngine().applyEyebrowLift(result.getNativeObjAddr(), liftValue);
                    break;
                case EYEBROW_SHAPE:
                    SelfixApp.getEngine().applyEyebrowShape(result.getNativeObjAddr(), shapeValue);
                    break;
                case EYEBROW_TILT:
                    SelfixApp.getEngine().applyEyebrowTilt(result.getNativeObjAddr(), tiltValue);
                    break;
                case EYEBROW_RAISE:
                    SelfixApp.getEngine().applyEyebrowRaise(result.getNativeObjAddr(), raiseValue);
                    break;
            }
        }

        processing = false;

        return result;
    }

    @Override
    public Bitmap cropBitmap(Rect faceRegion) {
        return null;
    }
}
