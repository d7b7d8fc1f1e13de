/*
 * Draws eyebrows onto a photo with the native engine's applyEyeBrow, using a pattern's base and
 * overlay images and three anchor points from its first mask entry. loadPattern decodes both
 * images from assets, splits each into four channel planes and copies the leftCheek, chin and
 * rightCheek anchors into engineParams. processMat then passes the two alpha planes, the anchors,
 * the style colour, intensity and blend to the engine, working on a clone of the source. Rendering
 * waits until a style is chosen (ready) and a pattern is loaded (loaded). Each setter stores its
 * value and calls notifyRegion(null) unless a render is running.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effect.brush;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.selfix.MakeupEngine.BrowAnchors;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.FaceDataStore;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.SelfixApp;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.BeautyTool;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.OpenCvImageTool;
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
 * 画眉毛
 */
public class EyeBrowTool extends OpenCvImageTool implements IntCallback {

    private Mat overlayMat;
    private Mat baseMat;
    private int styleIndex = -1;
    private float intensity = 0.5f;
    private float blend = 0.75f;
    /**
     * ready becomes true once a style index exists, set either by onIntValue or by the default 0
     * that loadPattern picks.
     */
    private boolean ready = false;
    private boolean loaded = false;
    private boolean processing = false;
    /**
     * While this is true, processMat still clones the source but skips the engine call.
     */
    private boolean pendingReload = false;
    private BrowAnchors engineParams;
    /**
     * Filled by Core.split in loadPattern. processMat reads index 3, which is the alpha plane of
     * the four-channel image.
     */
    private List<Mat> baseLayers = new ArrayList<Mat>(4);
    private List<Mat> overlayLayers = new ArrayList<Mat>(4);

    Rect bounds = new Rect();
    private Context context;

    /**
     * Constructor.
     */
    public EyeBrowTool(Context context, BrushSizePanel widget) {
        toolType = BeautyTool.EYE_BROW;
        reset();
        this.context = context;
        engineParams = new BrowAnchors();
    }

    @Override
    public void onIntValue(int value) {

        // A repeated style index does nothing, so sending the same value twice triggers only one
        // render.
        if (styleIndex == value)
            return;
        styleIndex = value;
        // A style is recorded even during a render; only the notify is skipped, so the next render
        // picks it up.
        ready = true;

        if (processing)
            return;

        notifyRegion(null);
    }

    @Override
    public void setSource(Bitmap sourceBitmap) throws OutOfMemoryError {

        super.setSource(sourceBitmap);
    }

    public void setIntensity(float value) {

        if (intensity == value)
            return;
        intensity = value;

        // Until both a style and a pattern are set there is nothing to redraw, so the value is
        // only stored.
        if (ready && loaded) {
            if (processing)
                return;

            notifyRegion(null);
        }
    }

    public void setBlend(float value) {

        if (blend == value)
            return;
        blend = value;

        if (ready && loaded) {
            if (processing)
                return;

            notifyRegion(null);
        }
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

        // The reload flag keeps the engine call skipped until loadPattern clears it.
        if (processing)
            return;
        pendingReload = true;
        notifyRegion(null);
    }

    public void loadPattern(final PatternInfo patternInfo) {
        if (processing)
            return;
        // Loading a pattern before any style was picked selects style 0, so the first render can
        // run.
        if (!ready) {
            styleIndex = 0;
            ready = true;
        }
        loaded = true;
        pendingReload = false;
        ArrayList<MaskInfo> maskInfoList = patternInfo.getMaskInfoList();
        AssetManager assetManager = context.getAssets();
        MaskInfo maskInfo = maskInfoList.get(0);
        // The base image is opened from the mask's tag and the overlay from its mask path, both
        // under the selfix asset folder. Both streams close when the block ends.
        try (InputStream base = assetManager.open("selfix/" + maskInfo.getTag());
             InputStream mask = assetManager.open("selfix/" + maskInfo.getMaskPath())) {
            Bitmap maskBitmap = BitmapFactory.decodeStream(base);
            if (baseMat != null) {
                baseMat.release();
                baseMat = null;
            }
            baseMat = new Mat(maskBitmap.getHeight(), maskBitmap.getWidth(), CvType.CV_8UC4);
            Utils.bitmapToMat(maskBitmap, baseMat, false);
            // Splitting the CV_8UC4 Mat gives four single-channel planes. The fourth plane is
            // alpha, which is what processMat passes to the engine.
            Core.split(baseMat, baseLayers);
            maskBitmap = BitmapFactory.decodeStream(mask);
            overlayMat = new Mat(maskBitmap.getHeight(), maskBitmap.getWidth(), CvType.CV_8UC4);
            Utils.bitmapToMat(maskBitmap, overlayMat, false);
            Core.split(overlayMat, overlayLayers);
            // Only the anchor coordinates are copied into the existing engineParams points, so the
            // same BrowAnchors object is reused on every load.
            engineParams.leftCheek.x = maskInfo.getLeftCheek().x;
            engineParams.leftCheek.y = maskInfo.getLeftCheek().y;
            engineParams.chin.x = maskInfo.getChin().x;
            engineParams.chin.y = maskInfo.getChin().y;
            engineParams.rightCheek.x = maskInfo.getRightCheek().x;
            engineParams.rightCheek.y = maskInfo.getRightCheek().y;
        } catch (Exception e) {
            // An unreadable asset is only logged. The flags set above stay set and notifyRegion
            // still runs.
            Timber.e(e);
        }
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

        if (destBitmap.getWidth() != resultMat.cols() || destBitmap.getHeight() != resultMat.rows()) {
            destBitmap = Bitmap.createScaledBitmap(destBitmap, resultMat.cols(), resultMat.rows(), false);
        }

        Utils.matToBitmap(resultMat, destBitmap);
        return destBitmap;
    }

    @Override
    public Mat processMat(Mat sourceMat, Mat destMat, org.opencv.core.Rect region) {

        // Returning destMat as it is keeps the previous result on screen.
        if (!ready || !loaded) return destMat;

        // The style index is mapped to colour bytes by BitmapHelper.getStyleBytes.
        byte[] styleColor = BitmapHelper.getStyleBytes(styleIndex);

        if (destMat != null) {
            destMat.release();
        }

        Mat result = sourceMat.clone();

        if (FaceDataStore.getInstance().isLoaded() && !processing) {

            processing = true;

            // This step needs baseLayers and overlayLayers to hold four planes each, which a
            // completed loadPattern provides.
            if (!result.empty() && !pendingReload) {
                SelfixApp.getEngine().applyEyeBrow(
                        result.getNativeObjAddr(),
                        baseLayers.get(3).getNativeObjAddr(),
                        overlayLayers.get(3).getNativeObjAddr(),
                        engineParams,
                        styleColor,
                        intensity,
                        this.blend);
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
