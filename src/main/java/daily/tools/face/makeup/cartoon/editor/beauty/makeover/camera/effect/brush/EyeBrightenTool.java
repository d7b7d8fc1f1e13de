/*
 * Brightens the eyes in a photo by passing a clone of the source Mat and a brightness factor to
 * the native engine's applyBrightness. setBrightness stores the factor, flags an update and calls
 * notifyRegion(null) to request a re-render. processMat then builds the new Mat, and process
 * copies resultMat into a bitmap. The processing flag is raised only around the engine call, and
 * setBrightness ignores values that arrive while it is set.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effect.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.FaceDataStore;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.SelfixApp;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.BeautyTool;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.OpenCvImageTool;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.BrushSizePanel;

import org.opencv.android.Utils;
import org.opencv.core.Mat;

/**
 * 眼睛提亮。
 */
public class EyeBrightenTool extends OpenCvImageTool {

    /**
     * Set by setBrightness and setSource. While it is false, processMat returns destMat untouched
     * instead of rendering.
     */
    private boolean needsUpdate = false;
    private boolean processing = false;

    public float brightness = 0.7f;

    Rect bounds = new Rect();

    /**
     * Constructor.
     */
    public EyeBrightenTool(Context context, BrushSizePanel widget) {
        toolType = BeautyTool.EYE_BRIGHTEN;
        reset();
    }

    /**
     * Sets the brightness value of the transforming effect.
     */
    public void setBrightness(float brightness) {

        // A value that arrives while processMat is inside the engine call is dropped, not queued.
        if (processing) return;

        this.brightness = brightness;
        needsUpdate = true;

        notifyRegion(null);
    }

    /**
     * @override
     */
    @Override
    public void setSource(Bitmap sourceBitmap) throws OutOfMemoryError {

        super.setSource(sourceBitmap);
        needsUpdate = true;
    }

    /**
     * @override
     */
    @Override
    public Rect getBounds() {

        return bounds;
    }

    /**
     * @override
     */
    @Override
    public void reset() {

        bounds.setEmpty();
    }

    /**
     * @override
     */
    @Override
    public Bitmap process(android.graphics.Bitmap destBitmap) {

        // The checks run in order: the destination must be mutable, a source must be set, and the
        // destination must match the source's width, height and config. Any failure throws before
        // resultMat is read.
        if (!destBitmap.isMutable()) {
            throw new java.security.InvalidParameterException("Destination bitmap must be mutable.");
        }
        if (sourceBitmap == null) {
            throw new IllegalStateException("Tool not initialized");
        }
        if (destBitmap.getWidth() != sourceBitmap.getWidth() || destBitmap.getHeight() != sourceBitmap.getHeight() || !destBitmap.getConfig().equals(sourceBitmap.getConfig())) {
            throw new java.security.InvalidParameterException("Destination bitmap must have same size and type as source bitmap.");
        }

        // When resultMat differs in size, a scaled copy is made and filled instead, so the
        // returned bitmap is not the one passed in. For example, a 1000x800 destination with a
        // 500x400 resultMat yields a new 500x400 bitmap.
        if (destBitmap.getWidth() != resultMat.cols() || destBitmap.getHeight() != resultMat.rows()) {
            destBitmap = Bitmap.createScaledBitmap(destBitmap, resultMat.cols(), resultMat.rows(), false);
        }

        Utils.matToBitmap(resultMat, destBitmap);
        return destBitmap;
    }

    /**
     * @override
     */
    @Override
    public Mat processMat(Mat sourceMat, Mat destMat, org.opencv.core.Rect region) {

        if (!needsUpdate)
            return destMat;
        // The previous destination Mat is released because a fresh clone replaces it, so callers
        // must not use destMat after this call.
        if (destMat != null) {
            destMat.release();
        }

        Mat result = sourceMat.clone();

        // Without loaded face data, the clone is returned unchanged, which gives the unedited
        // image.
        if (FaceDataStore.getInstance().isLoaded() && !processing) {

            processing = true;

            if (!result.empty()) {
                SelfixApp.getEngine().applyBrightness(result.getNativeObjAddr(), brightness);
            }
            processing = false;
        }
        return result;
    }

    /**
     * @override
     */
    @Override
    public Bitmap cropBitmap(Rect roi) {
        return null;
    }

    /**
     * @override
     */
    @Override
    public void copyResult(Bitmap destBitmap) {

    }
}
