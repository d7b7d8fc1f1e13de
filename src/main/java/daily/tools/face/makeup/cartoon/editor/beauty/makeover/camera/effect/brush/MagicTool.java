/*
 * Applies a face-wide "magic" retouch through the native face engine, controlled by an intensity
 * and seven on/off flags. The constructor converts the given bitmap into a three-channel RGB Mat.
 * setSource passes that Mat and a clone of the source to the engine's prepare calls, sets a
 * default intensity from the face area and turns every flag on. After that, onFloatValue and
 * setMask change the settings and request a redraw. Every processMat call runs applyMagic on a
 * fresh clone of the source, with no dirty check.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effect.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.FaceDataStore;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.SelfixApp;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.BeautyTool;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.OpenCvImageTool;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.face.tracking.FloatCallback;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.BrushSizePanel;

import java.security.InvalidParameterException;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class MagicTool extends OpenCvImageTool implements FloatCallback {
    /**
     * Strength passed to applyMagic. It is set by onFloatValue or by the face-area default in
     * setSource.
     */
    public float intensity;
    /**
     * Seven flags passed to applyMagic. The array is null until setSource creates it, so setMask
     * called earlier copies nothing but still triggers a redraw.
     */
    public boolean[] mask;
    /**
     * Three-channel copy of the constructor's bitmap. setSource releases it after its one use in
     * prepareMagic.
     */
    private Mat colorMat;
    private boolean applying;
    Rect bounds;

    public MagicTool(Context context, Bitmap src, BrushSizePanel controller) {
        this.applying = false;
        this.intensity = 0.0f;
        this.bounds = new Rect();
        this.toolType = BeautyTool.MAGIC;
        reset();
        // Converted copy of the source, handed to the native side in setSource.
        Mat rgbaMat = new Mat(src.getHeight(), src.getWidth(), CvType.CV_8UC4);
        // With premultiply false, bitmapToMat keeps the raw RGBA values. cvtColor then drops alpha
        // into the CV_8UC3 Mat.
        org.opencv.android.Utils.bitmapToMat(src, rgbaMat, false);
        this.colorMat = new Mat(src.getHeight(), src.getWidth(), CvType.CV_8UC3);
        Imgproc.cvtColor(rgbaMat, this.colorMat, Imgproc.COLOR_RGBA2RGB);
        rgbaMat.release();
    }

    @Override
    public void onFloatValue(float value) {
        // Values that arrive while a native call is running are ignored, and no redraw is
        // requested.
        if (this.applying) {
            return;
        }
        this.intensity = value;
        notifyRegion(null);
    }

    @Override
    public void setSource(Bitmap src) throws OutOfMemoryError {
        super.setSource(src);
        this.intensity = 0.65f;
        // Smaller faces get a weaker default intensity.
        if (FaceDataStore.getInstance().computeFaceArea() >= 0.15d) {
            this.intensity = 0.65f;
        } else if (FaceDataStore.getInstance().computeFaceArea() >= 0.08d) {
            this.intensity = 0.32f;
        } else {
            this.intensity = 0.13f;
        }
        // All seven flags start enabled for each new source.
        this.mask = new boolean[7];
        for (int i = 0; i < 7; i++) {
            this.mask[i] = true;
        }
        // Each engine call gets its own clone, released right after the call. sourceMat itself is
        // never handed to native code.
        Mat clone = this.sourceMat.clone();
        SelfixApp.getFaceEngine().prepareMagic(this.colorMat.getNativeObjAddr(), clone.getNativeObjAddr());
        clone.release();
        this.colorMat.release();
        clone = this.sourceMat.clone();
        SelfixApp.getFaceEngine().prepareMagicSource(clone.getNativeObjAddr());
        clone.release();
    }

    @Override
    public Bitmap cropBitmap(Rect region) {
        return null;
    }

    @Override
    public void setFlag(boolean flag) {
    }

    @Override
    public Rect getBounds() {
        return this.bounds;
    }

    @Override
    public void reset() {
        this.bounds.setEmpty();
    }

    public void setMask(boolean[] newMask) {
        if (this.applying) {
            return;
        }
        // Arrays of any other length are ignored without a redraw. A valid array is copied element
        // by element, so the caller's array is not kept.
        if (newMask.length != 7) {
            return;
        }
        if (this.mask != null) {
            System.arraycopy(newMask, 0, this.mask, 0, newMask.length);
        }
        notifyRegion(null);
    }

    @Override
    public Bitmap process(Bitmap destination) {
        if (!destination.isMutable()) {
            throw new InvalidParameterException("Destination bitmap must be mutable.");
        } else if (destination.getWidth() == this.sourceBitmap.getWidth() && destination.getHeight() == this.sourceBitmap.getHeight() && destination.getConfig().equals(this.sourceBitmap.getConfig())) {
            if (this.sourceBitmap == null) {
                throw new IllegalStateException("Tool not initialized");
            } else {
                if (destination.getWidth() != this.resultMat.cols() || destination.getHeight() != this.resultMat.rows()) {
                    destination = Bitmap.createScaledBitmap(destination, this.resultMat.cols(), this.resultMat.rows(), false);
                }
                org.opencv.android.Utils.matToBitmap(this.resultMat, destination);
                return destination;
            }
        } else {
            throw new InvalidParameterException("Destination bitmap must have same size and type as source bitmap.");
        }
    }

    @Override
    public Mat processMat(Mat sourceMat, Mat destMat, org.opencv.core.Rect region) {
        // The previous destination is released on every call, and a fresh clone is retouched. The
        // caller must use the returned Mat.
        if (destMat != null) {
            destMat.release();
        }
        Mat result = sourceMat.clone();
        // If face data is not loaded, or a call is already running, the clone is returned without
        // applyMagic.
        if (FaceDataStore.getInstance().isLoaded() && !this.applying) {
            this.applying = true;
            if (!result.empty()) {
                SelfixApp.getFaceEngine().applyMagic(result.getNativeObjAddr(), this.mask, this.intensity);
            }
            this.applying = false;
        }
        return result;
    }

    @Override
    public void onBitmapUpdated(Bitmap bitmap) {
    }
}
