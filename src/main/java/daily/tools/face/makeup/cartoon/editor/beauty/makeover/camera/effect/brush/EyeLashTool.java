/*
 * Applies a patterned eyelash mask to a frame through the native makeup engine. loadPattern
 * decodes one or two mask images from the app assets, splits each into channels and fills
 * engineBuffers with the alpha plane's native address, the mask size and four corner points.
 * processMat then clones the incoming frame and hands it, the buffers, the bytes for eyeIndex and
 * intensity to applyEyeLash, optionally with faceDetector, whose landmarks setLandmarks
 * overwrites. setSource must run first: it sets ready and creates the detector, and until then
 * redraw requests are skipped and processMat returns prev. busy guards the engine call, and
 * pendingReload makes processMat return an unmodified copy.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effect.brush;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;

import com.selfix.FaceDetectEngine.FaceDetector;
import com.selfix.MakeupEngine.MaskData;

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

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.ErrorLogger;

import java.io.InputStream;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.Mat;

public class EyeLashTool extends OpenCvImageTool implements FaceCallback, FloatCallback, IntCallback {

	/**
	 * Passed to BitmapHelper.getEyeBytes on every processMat call; it stays -1 until onIntValue
	 * sets a value.
	 */
	public int eyeIndex = -1;
	/**
	 * ready becomes true only in setSource. busy is true only while processMat runs the engine
	 * call, and the setters and loadPattern return early while it is set.
	 */
	private boolean ready, busy;
	private Context context;
	/**
	 * Filled by Core.split in loadPattern with the four channels of the first and second mask;
	 * engineBuffers keep the native address of channel 3 from these lists.
	 */
	private List<Mat> bufferList, secondBufferList;
	/**
	 * Slot 0 describes the first mask and slot 1 the second. Slot 1 is written only for patterns
	 * of exactly two masks and otherwise keeps its old values.
	 */
	public MaskData[] engineBuffers;
	private FaceDetector faceDetector;
	private int maskCount = 0;
	/**
	 * Default blend strength handed to the engine until onFloatValue replaces it.
	 */
	public float intensity = 0.7f;
	/**
	 * While true, processMat returns an unmodified copy of the frame. refresh sets it and
	 * loadPattern clears it.
	 */
	private boolean pendingReload = false;
    /**
     * Selects the engine overload that also receives faceDetector.
     */
    private boolean useDetector = false;

    /**
     * Emptied by reset and returned by getBounds; no code here gives it a size.
     */
    Rect faceRect = new Rect();

	/**
	 * The field initializer of faceRect runs before this body, so the reset call below already has
	 * a Rect to empty.
	 */
	public EyeLashTool(Context context, BrushSizePanel controller) {
		super();
		this.toolType = BeautyTool.EYE_LASH;
		this.bufferList = new ArrayList<Mat>(4);
		this.secondBufferList = new ArrayList<Mat>(4);
		this.busy = false;
		this.ready = false;
		reset();
		this.context = context;
		// Both slots are allocated up front, so loadPattern only writes fields and processMat
		// always passes a two-element array.
		engineBuffers = new MaskData[2];
		for (int i = 0; i < 2; i++) {
			engineBuffers[i] = new MaskData();
		}
	}

	@Override
	public void setSource(Bitmap bitmap) throws OutOfMemoryError {
		super.setSource(bitmap);
		ready = true;
		// A new detector is made for each source. setLandmarks writes into its shape, and the
		// ready flag set above ensures the detector exists before that happens.
		faceDetector = new FaceDetector();
		faceDetector.init();
	}

	@Override
	public Bitmap process(Bitmap destination) {
		if (!destination.isMutable()) {
			throw new InvalidParameterException(
					"Destination bitmap must be mutable.");
		}
		if (sourceBitmap == null) {
			throw new IllegalStateException("Tool not initialized");
		}
		if (destination.getWidth() != sourceBitmap.getWidth()
				|| destination.getHeight() != sourceBitmap.getHeight()
				|| !destination.getConfig().equals(sourceBitmap.getConfig())) {
			throw new InvalidParameterException(
					"Destination bitmap must have same size and type as source bitmap.");
		}
		// Example: with a 1000x800 source and a 500x400 resultMat, the destination is replaced by
		// a scaled 500x400 bitmap, so callers must use the returned bitmap rather than the one
		// they passed.
		if (destination.getWidth() != resultMat.cols() || destination.getHeight() != resultMat.rows()) {
			destination = Bitmap.createScaledBitmap(destination, resultMat.cols(), resultMat.rows(), false);
		}
		Utils.matToBitmap(resultMat, destination);
		return destination;
	}

	@Override
	public void reset() {
		faceRect.setEmpty();
	}

	@Override
	public Rect getBounds() {
		return faceRect;
	}

	@Override
	public Bitmap cropBitmap(Rect rect) {
		return null;
	}

	@Override
	public void copyResult(Bitmap dest) {
	}

	@Override
	public void setLandmarks(PointF[] landmarkPoints) {
		if (busy) {
			return;
		}
		if (!ready) {
			return;
		}
		// Copies the first 68 points value by value into the detector's existing PointF objects,
		// so landmarkPoints must hold at least 68 entries.
		for (int i = 0; i < 68; i++) {
			PointF[] landmarkArray = faceDetector.shape.landmarks;
			landmarkArray[i].x = landmarkPoints[i].x;
			landmarkArray[i].y = landmarkPoints[i].y;
		}
		notifyRegion(null);
	}

	@Override
	public FaceDataStore.LandmarkType getLandmarkType() {
		return FaceDataStore.LandmarkType.LAND_EYE;
	}

	public void refresh() {
		if (busy) {
			return;
		}
		if (!ready) {
			return;
		}
		// Marks the loaded masks as stale, so frames come back unmodified until loadPattern runs
		// again.
		pendingReload = true;
		notifyRegion(null);
	}

	@Override
	public void setTrackingEnabled(boolean tracking) {
        // Only stored here; the next processMat call picks the overload, and no redraw is
        // requested.
        useDetector = tracking;
	}

	@Override
	public void onFloatValue(float value) {
		// Stored before the guards, so a value sent before setSource or during processing is kept
		// for the next pass.
		intensity = value;
		if (!ready) {
			return;
		}
		if (busy) {
			return;
		}
		notifyRegion(null);
	}

	@Override
	public void onIntValue(int value) {
		// As with intensity, the index is kept even when the redraw is skipped.
		eyeIndex = value;
		if (busy) {
			return;
		}
		if (!ready) {
			return;
		}
		notifyRegion(null);
	}

	/**
	 * The list must hold at least one mask, because get(0) is not guarded. While busy, the whole
	 * call is dropped, new pattern included.
	 */
	public void loadPattern(PatternInfo patternInfo) {
		if (busy) {
			return;
		}
		// Cleared first, so the engine runs again once the masks below are in place.
		pendingReload = false;
		ArrayList<MaskInfo> maskInfoList = patternInfo.getMaskInfoList();
		AssetManager assets = context.getAssets();
		final MaskInfo maskInfo1 = maskInfoList.get(0);
		// maskCount is the full list size and is later passed to the engine as is.
		maskCount = maskInfoList.size();
        // The stream is closed by try-with-resources. Any failure is logged, and slot 0 then keeps
        // whatever it held before.
        try (InputStream inputStream = assets.open("selfix/" + maskInfo1.getMaskPath())) {
            Bitmap maskBitmap = BitmapFactory.decodeStream(inputStream);
            // A four-channel 8-bit Mat matches the ARGB_8888 pixels that Utils.bitmapToMat copies
            // in; false copies them without undoing alpha premultiplication.
            Mat maskMat = new Mat(maskBitmap.getHeight(), maskBitmap.getWidth(), org.opencv.core.CvType.CV_8UC4);
            Utils.bitmapToMat(maskBitmap, maskMat, false);
            Core.split(maskMat, bufferList);
            // channel 3 of the mask is its alpha
            engineBuffers[0].alphaAddr = bufferList.get(3).getNativeObjAddr();
            engineBuffers[0].width = maskMat.width();
            engineBuffers[0].height = maskMat.height();
            // The four corner points are copied from the pattern's MaskInfo, and the engine
            // receives them alongside the alpha plane.
            engineBuffers[0].topRight.x = maskInfo1.getTopRight().x;
            engineBuffers[0].topRight.y = maskInfo1.getTopRight().y;
            engineBuffers[0].bottomRight.x = maskInfo1.getBottomRight().x;
            engineBuffers[0].bottomRight.y = maskInfo1.getBottomRight().y;
            engineBuffers[0].bottomLeft.x = maskInfo1.getBottomLeft().x;
            engineBuffers[0].bottomLeft.y = maskInfo1.getBottomLeft().y;
            engineBuffers[0].topLeft.x = maskInfo1.getTopLeft().x;
            engineBuffers[0].topLeft.y = maskInfo1.getTopLeft().y;
            engineBuffers[0].index = 0;
            // Released after the split because Core.split copies each channel into its own Mat, so
            // the alpha address stored above still points at live data.
            maskMat.release();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }

        // The second mask uses slot 1 and secondBufferList, keeping its channel Mats apart from
        // the first mask's.
        if (maskCount == 2){
            final MaskInfo maskInfo2 = maskInfoList.get(1);
            try (InputStream inputStream = assets.open("selfix/" + maskInfo2.getMaskPath())) {
                Bitmap maskBitmap = BitmapFactory.decodeStream(inputStream);
                Mat maskMat = new Mat(maskBitmap.getHeight(), maskBitmap.getWidth(), org.opencv.core.CvType.CV_8UC4);
                Utils.bitmapToMat(maskBitmap, maskMat, false);
				Core.split(maskMat, secondBufferList);
                engineBuffers[1].alphaAddr = secondBufferList.get(3).getNativeObjAddr();
                engineBuffers[1].width = maskMat.width();
                engineBuffers[1].height = maskMat.height();
                engineBuffers[1].topRight.x = maskInfo2.getTopRight().x;
                engineBuffers[1].topRight.y = maskInfo2.getTopRight().y;
                engineBuffers[1].bottomRight.x = maskInfo2.getBottomRight().x;
                engineBuffers[1].bottomRight.y = maskInfo2.getBottomRight().y;
                engineBuffers[1].bottomLeft.x = maskInfo2.getBottomLeft().x;
                engineBuffers[1].bottomLeft.y = maskInfo2.getBottomLeft().y;
                engineBuffers[1].topLeft.x = maskInfo2.getTopLeft().x;
                engineBuffers[1].topLeft.y = maskInfo2.getTopLeft().y;
                engineBuffers[1].index = 1;
                maskMat.release();
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
		// Masks can be loaded before setSource, but a redraw is requested only once the tool has a
		// source.
		if (!ready) {
			return;
		}
		notifyRegion(null);
	}

	@Override
	public Mat processMat(Mat mat, Mat prev, org.opencv.core.Rect region) {
		if (!ready) {
			return prev;
		}

		byte[] bytes = BitmapHelper.getEyeBytes(eyeIndex);
		if (prev != null) {
			prev.release();
		}

        final Mat eyeLashMat = mat.clone();

        // Face data must be loaded and no engine call may be running, or the clone comes back
        // unmodified. busy brackets the native call so that setters arriving meanwhile skip their
        // redraw.
        if (FaceDataStore.getInstance().isLoaded() && !busy) {
            busy = true;

            // An empty frame or stale masks also skip the engine.
            if (!eyeLashMat.empty() && !pendingReload){
                if (!useDetector){
                    SelfixApp.getEngine().applyEyeLash(eyeLashMat.getNativeObjAddr(), engineBuffers, maskCount, bytes, intensity);
                } else {
                    // The detector fed by setLandmarks is wrapped in a one-element array, and the
                    // count 1 is passed with it.
                    FaceDetector[] detectors = {faceDetector};
                    SelfixApp.getEngine().applyEyeLash(eyeLashMat.getNativeObjAddr(), engineBuffers, maskCount, bytes, intensity, detectors, 1);
                }
            }
            busy = false;
        }


		return eyeLashMat;
	}

}
