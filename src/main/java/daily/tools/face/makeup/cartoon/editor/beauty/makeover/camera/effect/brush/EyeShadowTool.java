/*
 * Draws eye shadow on a copy of the source image through the native engine. applyPattern decodes
 * the pattern's mask images from assets and splits each into channels. It stores each mask's alpha
 * channel address, size and corner points in maskLayers. The style, intensity and landmark setters
 * store their value and ask for a redraw through notifyRegion. processMat then clones the source
 * and passes the clone, the layers, maskCount, the style bytes and the intensity to the engine,
 * adding the detector when tracking is on. setSource must run first: it sets initialized and
 * creates the detector, and until then processMat returns destMat unchanged.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effect.brush;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;

import com.selfix.MakeupEngine.MaskLayer;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.FaceDataStore;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.FaceDataStore.LandmarkType;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.SelfixApp;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.BeautyTool;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.OpenCvImageTool;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.face.tracking.FaceCallback;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.face.tracking.FloatCallback;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.face.tracking.IntCallback;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.BrushSizePanel;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.BitmapHelper;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.pattern.MaskInfo;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.pattern.PatternInfo;

import java.io.InputStream;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;

/**
 * Eye shadow tool. It loads up to two mask images from assets into native mask layers. It then
 * passes them to the engine together with the intensity and the style bytes for styleIndex. When
 * tracking is on, the landmarks it receives also go to the engine through a detector.
 */
public class EyeShadowTool extends OpenCvImageTool implements IntCallback, FaceCallback, FloatCallback {

    /**
     * This is the entry count of the last applied pattern. The engine receives it as the number of
     * layers in maskLayers to use.
     */
    int maskCount = 0;

    /**
     * Style chosen by onIntValue. processMat turns it into bytes through
     * BitmapHelper.getStyleBytes on every pass, so a change shows on the next redraw.
     */
    public int styleIndex = -1;

    /**
     * Blend strength passed unchanged to the engine. onFloatValue overwrites it.
     */
    public float intensity = 0.5f;

    /**
     * Two slots, created once in the constructor and refilled in place by applyPattern.
     */
    public MaskLayer[] maskLayers;

    /**
     * Set by setSource and never cleared here. Until then the value setters store without
     * redrawing, setLandmarks ignores its input and processMat returns destMat.
     */
    private boolean initialized = false;

    /**
     * Set around the engine call in processMat. While it is true, applyPattern, setLandmarks and
     * requestReload return at once, and the value setters store but skip their redraw.
     */
    private boolean processing = false;

    private boolean pendingReload = false;

    /**
     * Created in setSource. setLandmarks copies points into it, and processMat hands it to the
     * engine only when useDetector is true.
     */
    private  com.selfix.FaceDetectEngine.Detector faceDetector;

    /**
     * Chooses which of the two engine calls processMat makes.
     */
    private boolean useDetector = false;

    private Context context;

    /**
     * This list receives the split channels of the first mask. maskLayers[0].alphaAddress is read
     * from its fourth entry.
     */
    private List<Mat> firstMats = new ArrayList<Mat>(4);

    /**
     * Channels of the second mask, filled only when the pattern has exactly two entries.
     * maskLayers[1].alphaAddress points into its fourth Mat, so these Mats must outlive any use of
     * that layer.
     */
    private List<Mat> secondMats = new ArrayList<Mat>(4);


    /**
     * getBounds returns this same instance. reset empties it, and nothing else in this class sets
     * it.
     */
    Rect faceRect = new Rect();

    public EyeShadowTool(Context context, BrushSizePanel brushSizePanel) {
        this.toolType = BeautyTool.EYE_SHADOW;
        // reset touches only faceRect, so it does not need context to be set yet.
        this.reset();
        this.context = context;

        // One slot per possible mask. applyPattern fills slot 0 for every pattern and slot 1 only
        // for two-mask patterns.
        maskLayers = new MaskLayer[2];

        for (int i = 0; i < 2; i++) {
            maskLayers[i] = new MaskLayer();
        }
    }

    @Override
    public void onIntValue(int value) {
        // The style is stored even before setSource or during processing. Only the redraw is
        // skipped in those cases.
        styleIndex = value;

        if (!this.initialized) {
            return;
        }

        if (processing) {
            return;
        }

        notifyRegion(null);
    }

    @Override
    public void setSource(Bitmap source) throws OutOfMemoryError {
        super.setSource(source);

        this.initialized = true;

        // setLandmarks checks only initialized and then writes into this detector, so it depends
        // on setSource having finished. Each call to setSource replaces the detector with a fresh
        // one.
        faceDetector = new com.selfix.FaceDetectEngine.Detector();
        faceDetector.init();
    }

    @Override
    public Rect getBounds() {
        return faceRect;
    }

    @Override
    public void reset() {
        faceRect.setEmpty();
    }

    /**
     * This sets pendingReload, which makes processMat return the source clone without eye shadow.
     * Only applyPattern clears the flag.
     */
    public void requestReload()
    {
        // A request made while processing or before setSource is dropped, not deferred.
        if (processing) {
            return;
        }

        if (!this.initialized) {
            return;
        }

        pendingReload = true;
        notifyRegion(null);
    }

    @Override
    public void setTrackingEnabled(boolean value)
    {
        useDetector = value;
    }

    @Override
    public LandmarkType getLandmarkType() {
        return LandmarkType.LAND_EYE;
    }

    @Override
    public void setLandmarks(PointF[] data) {
        // Landmarks that arrive during processing or before setSource are dropped, not queued.
        if (processing) {
            return;
        }

        if (!this.initialized) {
            return;
        }

        // the detector holds 68 landmark points
        for (int i = 0; i < 68; i++) {
            // data must hold at least 68 points. A shorter array throws
            // ArrayIndexOutOfBoundsException part way, leaving the detector with a mix of old and
            // new points.
            faceDetector.landmarks.points[i].x = data[i].x;
            faceDetector.landmarks.points[i].y = data[i].y;
        }

        notifyRegion(null);
    }

    public void applyPattern(PatternInfo patternInfo) {
        if (processing) {
            return;
        }

        // Cleared before loading, so even a pattern applied before setSource ends reload mode for
        // later passes.
        pendingReload = false;

        ArrayList<MaskInfo> maskInfos = patternInfo.getMaskInfoList();

        AssetManager assets = this.context.getAssets();

        // The first entry is read with no size check, so the pattern must hold at least one mask.
        MaskInfo maskInfo = maskInfos.get(0);
        // Set from the list size before loading, so it holds even if decoding below fails.
        maskCount = maskInfos.size();
        try (InputStream in = assets.open("selfix/" + maskInfo.getMaskPath())) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);

            Mat mat = new Mat(bitmap.getHeight(), bitmap.getWidth(), CvType.CV_8UC4);
            // Passing false keeps the colour values as stored in the bitmap. Only the alpha
            // channel, index 3 of the RGBA split, reaches the engine.
            Utils.bitmapToMat(bitmap, mat, false);
            Core.split(mat, firstMats);

            maskLayers[0].alphaAddress = firstMats.get(3).getNativeObjAddr();
            maskLayers[0].width = mat.width();
            maskLayers[0].height = mat.height();
            // The four corners are copied field by field into the layer's existing point objects.
            maskLayers[0].topRight.x = maskInfo.getTopRight().x;
            maskLayers[0].topRight.y = maskInfo.getTopRight().y;
            maskLayers[0].bottomRight.x = maskInfo.getBottomRight().x;
            maskLayers[0].bottomRight.y = maskInfo.getBottomRight().y;
            maskLayers[0].bottomLeft.x = maskInfo.getBottomLeft().x;
            maskLayers[0].bottomLeft.y = maskInfo.getBottomLeft().y;
            maskLayers[0].topLeft.x = maskInfo.getTopLeft().x;
            maskLayers[0].topLeft.y = maskInfo.getTopLeft().y;
            maskLayers[0].index = 0;

            // Releasing the four-channel Mat leaves the split channels alive, and the stored
            // address refers to the alpha Mat in firstMats.
            mat.release();

        } catch (Exception e) {
            // Any failure, such as a missing asset or an undecodable image, is only logged. The
            // layer keeps whatever it held from the previous pattern.
            Timber.e(e);
        }


        // Slot 1 follows the same steps as slot 0, but only for exactly two masks.
        if (maskCount == 2) {

            maskInfo = maskInfos.get(1);

            try (InputStream in = assets.open("selfix/" + maskInfo.getMaskPath())) {

                Bitmap bitmap = BitmapFactory.decodeStream(in);

                Mat mat = new Mat(bitmap.getHeight(),
                        bitmap.getWidth(), CvType.CV_8UC4);
                Utils.bitmapToMat(bitmap, mat, false);
                Core.split(mat, secondMats);

                maskLayers[1].alphaAddress = secondMats.get(3).getNativeObjAddr();
                maskLayers[1].width = mat.width();
                maskLayers[1].height = mat.height();
                maskLayers[1].topRight.x = maskInfo.getTopRight().x;
                maskLayers[1].topRight.y = maskInfo.getTopRight().y;
                maskLayers[1].bottomRight.x = maskInfo.getBottomRight().x;
                maskLayers[1].bottomRight.y = maskInfo.getBottomRight().y;
                maskLayers[1].bottomLeft.x = maskInfo.getBottomLeft().x;
                maskLayers[1].bottomLeft.y = maskInfo.getBottomLeft().y;
                maskLayers[1].topLeft.x = maskInfo.getTopLeft().x;
                maskLayers[1].topLeft.y = maskInfo.getTopLeft().y;
                maskLayers[1].index = 1;

                mat.release();

            } catch (Exception e) {
                Timber.e(e);
            }
        }

        // The masks are loaded even before setSource. Only the redraw waits for initialization.
        if (!this.initialized) {
            return;
        }

        notifyRegion(null);
    }

    @Override
    public void onFloatValue(float value) {
        // Stored even when the redraw below is skipped.
        intensity = value;

        if (!this.initialized) {
            return;
        }

        if (processing) {
            return;
        }

        notifyRegion(null);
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

        // For example, a 1000x800 destination with a 500x400 resultMat is replaced by a new
        // 500x400 scaled bitmap. Callers must use the returned bitmap, not their argument.
        if ((destination.getWidth() != resultMat.cols()) || (destination.getHeight() != resultMat.rows())) {
            destination = Bitmap.createScaledBitmap(destination, resultMat.cols(), resultMat.rows(), false);
        }

        Utils.matToBitmap(resultMat, destination);
        return destination;
    }

    @Override
    public Mat processMat(Mat sourceMat, Mat destMat, org.opencv.core.Rect region) {

        if (!initialized) {
            return destMat;
        }

        byte[] styleBytes = BitmapHelper.getStyleBytes(this.styleIndex);

        // destMat is released before the result exists, on every path past the initialized check.
        // The caller must take the returned Mat in its place.
        if (destMat != null) {
            destMat.release();
        }

        Mat result = sourceMat.clone();

        FaceDataStore faceStore = FaceDataStore.getInstance();

        // Without loaded face data, or on re-entry, the plain clone is returned with no eye
        // shadow.
        if (!faceStore.isLoaded() || processing) {
            return result;
        }

        // While this is true, the setters and requestReload skip their redraw requests.
        processing = true;

        // An empty source or a pending reload also leaves the clone unchanged.
        if (!result.empty() && !pendingReload) {
            if (!useDetector) {
                SelfixApp.getEngine().applyEyeShadow(result.getNativeObjAddr(),
                        maskLayers, maskCount, styleBytes, intensity);
            } else {
                // The engine takes an array and a count. Tracking passes just this one detector.
                com.selfix.FaceDetectEngine.Detector[] detectors = {faceDetector};
                SelfixApp.getEngine().applyEyeShadow(result.getNativeObjAddr(),
                        maskLayers, maskCount, styleBytes, intensity, detectors, 1);
            }
        }

        processing = false;

        return result;
    }

    @Override
    public Bitmap cropBitmap(Rect faceRegion) {
        return null;
    }

    @Override
    public void copyResult(Bitmap destination) {

    }

}
