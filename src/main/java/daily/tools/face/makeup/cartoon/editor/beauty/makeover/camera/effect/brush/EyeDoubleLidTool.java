/*
 * Draws double eyelids on a photo through the native engine's applyEyeDoubleLid, using up to two
 * lid masks from a pattern, a style colour and an opacity. loadPattern decodes the first mask, and
 * the second one when the pattern has exactly two entries. For each mask it splits the image into
 * planes and stores the alpha plane address, size, four corner points and index in faceData.
 * setSource marks the tool initialized and allocates an EyeDetection, which setLandmarks fills
 * with 68 landmarks. processMat works on a clone of the source and passes faceData and maskCount,
 * plus the detector when tracking is enabled. Setters re-render through notifyRegion(null) only
 * after setSource and outside a render.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effect.brush;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;

import com.selfix.FaceDetectEngine.EyeDetection;
import com.selfix.MakeupEngine.LidMask;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.FaceDataStore;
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
import java.util.ArrayList;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;

import timber.log.Timber;

/**
 * 眼睛双眼皮
 */
public class EyeDoubleLidTool extends OpenCvImageTool implements FaceCallback, FloatCallback, IntCallback {

    public int styleIndex = 0;
    private EyeDetection faceDetector;
    /**
     * Two LidMask slots, one per mask entry. They are created in the constructor and overwritten
     * field by field in loadPattern.
     */
    public LidMask[] faceData;
    /**
     * Stays 0 until loadPattern runs, and that 0 is what processMat hands to the engine before any
     * pattern is loaded.
     */
    private int maskCount = 0;
    public float opacity = 0.5f;
    private boolean initialized = false;
    private boolean processing = false;
    private boolean pendingReload = false;
    private boolean useDetector = false;
    private List<Mat> baseLayers = new ArrayList<Mat>(4);
    private List<Mat> overlayLayers = new ArrayList<Mat>(4);

    Rect bounds = new Rect();
    private Context context;

    /**
     * Constructor.
     */
    public EyeDoubleLidTool(Context context, BrushSizePanel widget) {
        toolType = BeautyTool.EYE_DOUBLE_LID;
        reset();
        this.context = context;
        // Both slots exist from construction, so faceData already holds two elements before any
        // pattern is loaded.
        faceData = new LidMask[2];
        for (int i = 0; i < 2; i++) {
            faceData[i] = new LidMask();
        }
    }

    @Override
    public void onIntValue(int value) {

        // There is no equality check here, so once the tool is initialized every call re-renders,
        // even with the same value.
        styleIndex = value;

        if (!initialized)
            return;
        if (processing)
            return;

        notifyRegion(null);
    }

    @Override
    public void setSource(Bitmap sourceBitmap) throws OutOfMemoryError {

        super.setSource(sourceBitmap);
        // Setting initialized here lets the setters, loadPattern and processMat go beyond storing
        // values.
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
        // There is no initialized check here. Before setSource, processMat still returns destMat
        // without rendering.
        pendingReload = true;
        notifyRegion(null);
    }

    @Override
    public void setTrackingEnabled(boolean enabled) {

        useDetector = enabled;
    }

    @Override
    public FaceDataStore.LandmarkType getLandmarkType() {

        return FaceDataStore.LandmarkType.LAND_EYE;
    }

    @Override
    public void setLandmarks(PointF[] points) {

        if (processing)
            return;
        if (!initialized)
            return;

        // Only the 68 face landmarks are copied, to match the LAND_EYE type this tool requests, so
        // points needs at least 68 entries.
        for (int i = 0; i < 68; ++i) {
            faceDetector.face.landmarks[i].x = points[i].x;
            faceDetector.face.landmarks[i].y = points[i].y;
        }

        notifyRegion(null);
    }

    public void loadPattern(final PatternInfo patternInfo) {
        if (processing)
            return;

        pendingReload = false;
        ArrayList<MaskInfo> maskInfoList = patternInfo.getMaskInfoList();
        // The first entry is read outside the try block, so an empty mask list throws
        // IndexOutOfBoundsException here.
        final MaskInfo maskInfo = maskInfoList.get(0);
        // maskCount is the number of mask entries and is passed to the engine as it stands.
        maskCount = maskInfoList.size();

        AssetManager assetManager = context.getAssets();
        try (InputStream in = assetManager.open("selfix/" + maskInfo.getMaskPath())) {
            Bitmap maskBitmap = BitmapFactory.decodeStream(in);
            Mat maskMat = new Mat(maskBitmap.getHeight(), maskBitmap.getWidth(), CvType.CV_8UC4);
            Utils.bitmapToMat(maskBitmap, maskMat, false);
            Core.split(maskMat, baseLayers);
            // The stored value is the native address of the alpha plane, so baseLayers must keep
            // that plane for as long as the engine reads faceData.
            faceData[0].alphaAddress = baseLayers.get(3).getNativeObjAddr();
            faceData[0].width = maskMat.width();
            faceData[0].height = maskMat.height();
            faceData[0].topRight.x = maskInfo.getTopRight().x;
            faceData[0].topRight.y = maskInfo.getTopRight().y;
            faceData[0].bottomRight.x = maskInfo.getBottomRight().x;
            faceData[0].bottomRight.y = maskInfo.getBottomRight().y;
            faceData[0].bottomLeft.x = maskInfo.getBottomLeft().x;
            faceData[0].bottomLeft.y = maskInfo.getBottomLeft().y;
            faceData[0].topLeft.x = maskInfo.getTopLeft().x;
            faceData[0].topLeft.y = maskInfo.getTopLeft().y;
            faceData[0].index = 0;
            // Core.split wrote the planes into their own Mats, so releasing the four-channel Mat
            // keeps the stored alpha plane in place.
            maskMat.release();

        } catch (Exception ex) {
            // A failed read leaves faceData[0] as it was, or only partly overwritten, while
            // maskCount has already been updated.
            Timber.e(ex);
        }

        // Only exactly two entries load the second mask. With one entry, faceData[1] keeps
        // whatever it held before, and entries beyond the second are never read.
        if (maskCount == 2) {
            MaskInfo maskInfo1 = maskInfoList.get(1);
            try (InputStream in = assetManager.open("selfix/" + maskInfo1.getMaskPath())) {
                Bitmap maskBitmap = BitmapFactory.decodeStream(in);
                Mat maskMat = new Mat(maskBitmap.getHeight(), maskBitmap.getWidth(), CvType.CV_8UC4);
                Utils.bitmapToMat(maskBitmap, maskMat, false);
                Core.split(maskMat, overlayLayers);
                // The second alpha plane is held by overlayLayers, which keeps it alive for
                // faceData[1] in the same way baseLayers does for faceData[0].
                faceData[1].alphaAddress = overlayLayers.get(3).getNativeObjAddr();
                faceData[1].width = maskMat.width();
                faceData[1].height = maskMat.height();
                faceData[1].topRight.x = maskInfo1.getTopRight().x;
                faceData[1].topRight.y = maskInfo1.getTopRight().y;
                faceData[1].bottomRight.x = maskInfo1.getBottomRight().x;
                faceData[1].bottomRight.y = maskInfo1.getBottomRight().y;
                faceData[1].bottomLeft.x = maskInfo1.getBottomLeft().x;
                faceData[1].bottomLeft.y = maskInfo1.getBottomLeft().y;
                faceData[1].topLeft.x = maskInfo1.getTopLeft().x;
                faceData[1].topLeft.y = maskInfo1.getTopLeft().y;
                faceData[1].index = 1;
                maskMat.release();
            } catch (Exception ex) {
                Timber.e(ex);
            }
        }

        if (!initialized)
            return;

        notifyRegion(null);

    }

    @Override
    public void onFloatValue(float value) {

        // The value is stored without comparison, so every repeated value triggers a render once
        // the tool is initialized.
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

        // When resultMat differs in size, a scaled copy becomes the return value, and the caller's
        // bitmap is left unwritten.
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

        // The style index is turned into colour bytes by getStyleBytes and passed to both engine
        // overloads.
        byte[] styleColor = BitmapHelper.getStyleBytes(styleIndex);

        if (destMat != null) {
            destMat.release();
        }

        Mat result = sourceMat.clone();

        if (FaceDataStore.getInstance().isLoaded() && !processing) {

            processing = true;

            // pendingReload is set by requestReload and cleared by loadPattern, and while it is
            // set the engine call is held off.
            if (!result.empty() && !pendingReload) {
                if (!useDetector) {
                    SelfixApp.getEngine().applyEyeDoubleLid(
                            result.getNativeObjAddr(),
                            faceData,
                            maskCount,
                            styleColor,
                            opacity);
                } else {
                    // With tracking enabled, the single detector filled by setLandmarks goes to
                    // the engine with the count 1.
                    EyeDetection[] faceDetectors = new EyeDetection[] {faceDetector};
                    SelfixApp.getEngine().applyEyeDoubleLid(
                            result.getNativeObjAddr(),
                            faceData,
                            maskCount,
                            styleColor,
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
