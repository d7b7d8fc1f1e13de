/*
 * Reshapes the eyes through the native engine with five separate adjustments, each keeping its own
 * value. setValue and getValue work on whichever mode is current, and setMode switches mode and
 * asks for a redraw. processMat clones sourceMat and applies only the current mode's value to that
 * clone, so each pass applies one adjustment to the source it is given. setSource resets all five
 * values to zero, selects EYE_SIZE and sets dirty. processMat needs dirty set before it does any
 * work.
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

import timber.log.Timber;

import org.opencv.android.Utils;
import org.opencv.core.Mat;

public class EyeShapeTool extends OpenCvImageTool implements FloatValue {

    public enum EyeMode {
        EYE_SIZE,
        EYE_WIDTH,
        EYE_HEIGHT,
        EYE_TILT,
        EYE_DISTANCE,
    }

    /**
     * Null until setSource or setMode. setValue ignores input while it is null. getValue switches
     * on it, so it must be set first, since a switch on null throws NullPointerException.
     */
    private EyeMode mode;

    /**
     * setSource and mode changes set this flag, and nothing in this class clears it. Before it is
     * set, processMat returns destMat untouched.
     */
    private boolean dirty = false;

    /**
     * Set around the engine call. While it is true, each setter and setMode returns early, so a
     * value that arrives then is dropped, not queued.
     */
    private boolean processing = false;

    /**
     * One value per mode. Changing mode keeps each value, so switching back lets getValue return
     * the earlier setting.
     */
    private float sizeValue = 0.0f;
    private float widthValue = 0.0f;
    private float heightValue = 0.0f;
    private float tiltValue = 0.0f;
    private float distanceValue = 0.0f;

    Rect bounds = new Rect();

    public EyeShapeTool(Context context, BrushSizePanel brushSizePanel, TextView msgBox) {
        super();
        this.toolType = BeautyTool.EYE;
        this.reset();
    }

    /**
     * Each private setter stores its value and asks for a redraw. setValue picks which one to call
     * by mode.
     */
    private void setDistanceValue(float distanceValue) {
        if (processing) {
            return;
        }

        this.distanceValue = distanceValue;

        notifyRegion(null);
    }

    private void setHeightValue(float heightValue) {
        if (processing) {
            return;
        }

        this.heightValue = heightValue;

        notifyRegion(null);
    }

    private void setSizeValue(float sizeValue) {
        if (processing) {
            return;
        }

        this.sizeValue = sizeValue;

        notifyRegion(null);
    }

    private void setTiltValue(float tiltValue) {
        if (processing) {
            return;
        }

        this.tiltValue = tiltValue;

        notifyRegion(null);
    }

    private void setWidthValue(float widthValue) {
        if (processing) {
            return;
        }

        this.widthValue = widthValue;

        notifyRegion(null);
    }

    public void setMode(EyeMode mode) {
        if (processing) {
            return;
        }

        // Choosing the current mode again neither marks dirty nor redraws.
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
        // A new source starts with all adjustments at zero. Mode is assigned directly here, so no
        // redraw is requested.
        super.setSource(source);

        sizeValue = 0.0f;
        widthValue = 0.0f;
        heightValue = 0.0f;
        tiltValue = 0.0f;
        distanceValue = 0.0f;

        dirty = true;

        this.mode = EyeMode.EYE_SIZE;
    }

    @Override
    public float getValue() {
        switch (this.mode)
        {
            case EYE_SIZE:
                return this.sizeValue;
            case EYE_WIDTH:
                return this.widthValue;
            case EYE_HEIGHT:
                return this.heightValue;
            case EYE_TILT:
                return this.tiltValue;
            case EYE_DISTANCE:
                return this.distanceValue;
        }
        // Not reached for the five current constants. A constant added later without a case would
        // read 0.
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

        // If resultMat's size differs, a scaled copy replaces destination, and that copy is what
        // gets filled and returned.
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
        Timber.i("toolMode eyeMode: %s, value: %s", this.mode, value);

        if (this.mode == null) {
            return;
        }

        // Example: in EYE_TILT mode, setValue(0.4f) sets tiltValue to 0.4 and asks for a redraw,
        // while the other four values stay as they were.
        switch (this.mode) {
            case EYE_SIZE:
                setSizeValue(value);
                break;
            case EYE_WIDTH:
                setWidthValue(value);
                break;
            case EYE_HEIGHT:
                setHeightValue(value);
                break;
            case EYE_TILT:
                setTiltValue(value);
                break;
            case EYE_DISTANCE:
                setDistanceValue(value);
                break;
        }
    }

    @Override
    public Mat processMat(Mat sourceMat, Mat destMat, org.opencv.core.Rect region) {

        // Before setSource or a mode change, the Mat passed in is returned as is.
        if (!dirty) {
            return destMat;
        }

        // destMat is released before the clone is made, so callers must use the returned Mat in
        // its place.
        if (destMat != null) {
            destMat.release();
        }

        Mat result = sourceMat.clone();

        FaceDataStore faceStore = FaceDataStore.getInstance();

        // Without face data, or on re-entry, the unmodified clone is returned.
        if (!faceStore.isLoaded() || processing) {
            return result;
        }

        processing = true;

        if (!result.empty()) {


            // Only the current mode's adjustment is applied. For example, after setting width to
            // 0.3 and switching to EYE_SIZE, this pass applies sizeValue alone to the fresh clone.
            switch (this.mode) {
                case EYE_SIZE:
                    SelfixApp.getEngine().applyEyeSize(result.getNativeObjAddr(), sizeValue);
                    break;
                case EYE_WIDTH:
                    SelfixApp.getEngine().applyEyeWidth(result.getNativeObjAddr(), widthValue);
                    break;
                case EYE_HEIGHT:
                    SelfixApp.getEngine().applyEyeHeight(result.getNativeObjAddr(), heightValue);
                    break;
                case EYE_TILT:
                    SelfixApp.getEngine().applyEyeTilt(result.getNativeObjAddr(), tiltValue);
                    break;
                case EYE_DISTANCE:
                    SelfixApp.getEngine().applyEyeDistance(result.getNativeObjAddr(), distanceValue);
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
