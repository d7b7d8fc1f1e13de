/*
 * Recolours the irises in a photo through the native engine's applyEyeColor, using a pattern's
 * base image, the alpha plane of its overlay image, a style colour and an opacity. setSource marks
 * the tool initialized and allocates a fresh EyeDetection, which setLandmarks fills with 68 face
 * landmarks and two pupil points. loadPattern decodes the base and overlay images from assets.
 * processMat works on a clone of the source and picks the overload that takes the detector when
 * tracking is enabled. Setters store their value and call notifyRegion(null) only after setSource
 * and outside a render.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effect.brush;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;

import com.selfix.FaceDetectEngine.EyeDetection;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.FaceDataStore;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.SelfixApp;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.BeautyTool;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.OpenCvImageTool;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.face.tracking.FaceCallback;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.face.tracking.FloatCallback;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.BrushSizePanel;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.BitmapHelper;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.pattern.MaskInfo;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.pattern.PatternInfo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;

import timber.log.Timber;

public class EyeColorTool extends OpenCvImageTool implements FaceCallback, FloatCallback {

    /**
     * Starts at -1 until setStyle changes it, and processMat passes whatever it holds to
     * getStyleBytes.
     */
    public int styleIndex = -1;
    /**
     * processMat passes offset2 + 1.0f to the engine, so while offset2 keeps its initial 0 the
     * engine receives 1.0f.
     */
    private float opacity = 0.3f, offset2 = 0.0f;
    private boolean initialized = false;
    private boolean processing = false;
    private boolean pendingReload = false;
    /**
     * Set by setTrackingEnabled, and it selects which applyEyeColor overload processMat calls.
     */
    private boolean useDetector = false;
    private EyeDetection faceDetector;
    private List<Mat> baseLayers = new ArrayList<Mat>(4);
    private List<Mat> overlayLayers = new ArrayList<Mat>(4);

    Rect bounds = new Rect();
    private Context context;
    private Mat overlayMat;
    private Mat baseMat;

    /**
     * Constructor.
     */
    public EyeColorTool(Context context, BrushSizePanel widget) {
        toolType = BeautyTool.EYE_COLOR;
        reset();
        this.context = context;
    }

    @Override
    public void setTrackingEnabled(boolean enabled) {

        useDetector = enabled;
    }

    @Override
    public void setSource(Bitmap sourceBitmap) throws OutOfMemoryError {

        // Each call builds and allocates a new detector, which replaces any earlier one along with
        // its landmarks.
        super.setSource(sourceBitmap);
        initialized = true;
        faceDetector = new EyeDetection();
        faceDetector.allocate();
    }

    @Override
    public Rect getBounds() {

        return bounds;
    }

    @Override
    public void reset() {

        bounds.setEmpty();
    }

    public void requestReload() {

        if (processing)
            return;
        // Before setSource there is no detector or source to render, so the request is ignored.
        if (!initialized)
            return;
        pendingReload = true;
        notifyRegion(null);
    }

    @Override
    public void setLandmarks(PointF[] points) {

        // Landmarks that arrive during a render are dropped, so the detector is not changed while
        // the engine reads it.
        if (processing)
            return;
        if (!initialized)
            return;

        // points must hold at least 70 entries: the 68 landmarks followed by the two pupil points.
        for (int i = 0; i < 68; ++i) {
            faceDetector.face.landmarks[i].x = points[i].x;
            faceDetector.face.landmarks[i].y = points[i].y;
        }

        // points 68 and 69 are the pupil centres
        for (int i = 68; i < 70; ++i) {
            // The int cast truncates pupil coordinates toward zero, so 120.7 becomes 120.
            faceDetector.face.pupils[i - 68].x = (int) (points[i].x);
            faceDetector.face.pupils[i - 68].y = (int) (points[i].y);
        }

        notifyRegion(null);
    }

    @Override
    public FaceDataStore.LandmarkType getLandmarkType() {

        // Requests the landmark set that includes the pupils, which setLandmarks reads past index
        // 67.
        return FaceDataStore.LandmarkType.LAND_PUPIL;
    }

    public void setStyle(int value, boolean reloadNow) {

        // The value is stored before the initialized check, so a style set before setSource is
        // kept. With reloadNow false, the value waits for a render triggered elsewhere.
        if (styleIndex == value)
            return;
        styleIndex = value;

        if (!initialized)
            return;
        if (processing)
            return;

        if (reloadNow) {
            notifyRegion(null);
        }
    }

    public void loadPattern(final PatternInfo patternInfo) {
        if (processing)
            return;

        pendingReload = false;
        ArrayList<MaskInfo> maskInfoList = patternInfo.getMaskInfoList();
        AssetManager assetManager = context.getAssets();
        MaskInfo maskInfo = maskInfoList.get(0);
        // The base image is opened by mask id and the overlay by mask path. processMat later
        // passes the whole four-channel baseMat to the engine, not one of its planes.
        try (InputStream base = assetManager.open("selfix/" + maskInfo.getMaskId());
             InputStream mask = assetManager.open("selfix/" + maskInfo.getMaskPath())) {
            Bitmap maskBitmap = BitmapFactory.decodeStream(base);
            if (baseMat != null) {
                baseMat.release();
                baseMat = null;
            }
            baseMat = new Mat(maskBitmap.getHeight(), maskBitmap.getWidth(), CvType.CV_8UC4);
            Utils.bitmapToMat(maskBitmap, baseMat, false);
            Core.split(baseMat, baseLayers);
            maskBitmap = BitmapFactory.decodeStream(mask);
            overlayMat = new Mat(maskBitmap.getHeight(), maskBitmap.getWidth(), CvType.CV_8UC4);
            Utils.bitmapToMat(maskBitmap, overlayMat, false);
            Core.split(overlayMat, overlayLayers);
        } catch (Exception e) {
            Timber.e(e);
        }
        // A pattern loaded before setSource is kept but not drawn until some later call triggers a
        // render.
        if (!initialized)
            return;

        notifyRegion(null);
    }

    @Override
    public void onFloatValue(float value) {

        // An equal opacity is ignored, so repeated slider values cause no extra render.
        if (opacity == value)
            return;
        opacity = value;

        if (!initialized)
            return;
        if (processing)
            return;

        notifyRegion(null);
    }

    @Override
    public Bitmap process(android.graphics.Bitmap destBitmap) {

        if (!destBitmap.isMutable()) {
            throw new java.security.InvalidParameterException("Destination bitmap must be mutable.");
        }
        if (sourceBitmap == null) {
            throw new IllegalStateException("Tool not initialized");
        }
        if (destBitmap.getWidth() != sourceBitmap.getWidth() || destBitmap.getHeight() != sourceBitmap.getHeight() || !destBitmap.getConfig().equals(sourceBitmap.getConfig())) {
            throw new java.security.InvalidParameterException("Destination bitmap must have same size and type as source bitmap.");
        }

        // When resultMat differs in size, a new scaled bitmap is filled and returned instead of
        // the one passed in.
        if (destBitmap.getWidth() != resultMat.cols() || destBitmap.getHeight() != resultMat.rows()) {
            destBitmap = Bitmap.createScaledBitmap(destBitmap, resultMat.cols(), resultMat.rows(), false);
        }

        Utils.matToBitmap(resultMat, destBitmap);
        return destBitmap;
    }

    @Override
    public Mat processMat(Mat sourceMat, Mat destMat, org.opencv.core.Rect region) {

        // Until setSource has run, the previous destMat is returned unchanged.
        if (!initialized)
            return destMat;

        byte[] styleColor = BitmapHelper.getStyleBytes(styleIndex);

        if (destMat != null) {
            destMat.release();
        }

        Mat result = sourceMat.clone();

        if (FaceDataStore.getInstance().isLoaded() && !processing) {

            processing = true;

            // baseMat is dereferenced here, so loadPattern must have loaded it before the first
            // render after setSource. The size check needs the four planes from the split.
            if (!result.empty() && !baseMat.empty() && overlayLayers.size() == 4 && !overlayLayers.get(3).empty() && !pendingReload) {
                // Without tracking, the engine gets no detector. With tracking, it gets a
                // one-element detector array and the count 1.
                if (!useDetector) {
                    SelfixApp.getEngine().applyEyeColor(
                            result.getNativeObjAddr(),
                            baseMat.getNativeObjAddr(),
                            overlayLayers.get(3).getNativeObjAddr(),
                            styleColor,
                            offset2 + 1.0f,
                            opacity);
                } else {
                    EyeDetection[] faceDetectors = new EyeDetection[] {faceDetector};
                    SelfixApp.getEngine().applyEyeColor(
                            result.getNativeObjAddr(),
                            baseMat.getNativeObjAddr(),
                            overlayLayers.get(3).getNativeObjAddr(),
                            styleColor,
                            offset2 + 1.0f,
                            opacity,
                            faceDetectors,
                            1);
                }
            }
            processing = false;
        }
        return result;
    }

    @Override
    public Bitmap cropBitmap(Rect roi) {
        return null;
    }

    @Override
    public void copyResult(Bitmap destBitmap) {

    }
}
