package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effect.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.FaceDataStore;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.SelfixApp;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.BeautyTool;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.OpenCvImageTool;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.BrushSizePanel;

import java.security.InvalidParameterException;

import org.opencv.android.Utils;
import org.opencv.core.Mat;

/**
 * Runs the image engine's eye-bag reduction over the whole image at strength. The reported area
 * stays empty after reset.
 */
public class EyeBagTool extends  OpenCvImageTool {
    private boolean needsUpdate = false;
    private boolean isProcessing = false;
    public float strength= 0.85f;
    Rect area;

    public EyeBagTool(Context context, BrushSizePanel brushSizePanel) {
        area  = new Rect();
        this.toolType = BeautyTool.EYE_BAG;
        reset();
    }
    /**
     * Ignored while processMat is inside the engine call. Otherwise it flags a recompute for the
     * next processMat.
     */
    public void setStrength(float strength){
        // 如果当前状态处于渲染中，则不处理 取消 需求更新
        if (isProcessing) {
            return;
        }
        this.strength = strength;
        needsUpdate = true;
        notifyRegion(null);
    }

    @Override
    public Bitmap cropBitmap(Rect newBounds) {
        return null;
    }

    @Override
    public void setFlag(boolean dirtied) {

    }

    @Override
    public void setSource(Bitmap bitmap) throws OutOfMemoryError {
        super.setSource(bitmap);
        needsUpdate = true;
        // The choice follows only the first entry of landTypeFlags. scale shows it on the slider,
        // strength is what processMat applies.
        scale = FaceDataStore.getInstance().landTypeFlags[0] ? 0.1f : 0.85f;
        strength = scale;
    }

    @Override
    public Rect getBounds() {
        return area;
    }

    @Override
    public void reset() {
        area.setEmpty();
    }

    @Override
    public Bitmap process(Bitmap bitmap) {
        if (!bitmap.isMutable()) {
            throw new InvalidParameterException("Destination bitmap must be mutable.");
        }

        if (bitmap.getWidth() != sourceBitmap.getWidth() ||
                bitmap.getHeight() != sourceBitmap.getHeight() ||
                !bitmap.getConfig().equals(sourceBitmap.getConfig())) {

            throw new InvalidParameterException("Destination bitmap must have same size and type as source bitmap.");
        }

        if (sourceBitmap == null) {
            throw new IllegalStateException("Tool not initialized");
        }

        // When sizes differ, a scaled copy matching resultMat's cols() and rows() is written and
        // returned in place of the passed bitmap.
        if (bitmap.getWidth() != resultMat.cols() || bitmap.getHeight() != resultMat.rows()) {
            bitmap = Bitmap.createScaledBitmap(bitmap, resultMat.cols(), resultMat.rows(), false);
        }
        Utils.matToBitmap(resultMat, bitmap);
        return bitmap;
    }

    @Override
    public Mat processMat(Mat image, Mat result, org.opencv.core.Rect bounds) {
        // nothing changed, keep the previous result
        if (!needsUpdate) {
            return result;
        }
        if(result!=null) {
            result.release();
        }
        // Starting from a fresh clone of image keeps the effect from stacking across calls.
        result = image.clone();

        // The engine is skipped if face data is not loaded or result.empty() is true. In that case the
        // unmodified clone is returned.
        if(FaceDataStore.getInstance().isLoaded() && !isProcessing) {
            isProcessing = true;
            if(!result.empty()) {
                SelfixApp.getImageEngine().reduceEyeBags(result.getNativeObjAddr(), strength);
            }
            isProcessing = false;
        }
        return result;
    }

    @Override
    public void copyResult(Bitmap result) {
    }
}
