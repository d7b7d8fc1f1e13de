/*
 * Reshapes a face by handing a copy of the source image to the engine's slimFace call with two
 * amounts, one for the chin and one for the width. setSource seeds both amounts from a face-data
 * flag and selects the width target. setValue and getValue then route a single slider value to
 * whichever amount the current target names. processMat rebuilds the output from the source
 * whenever an update is pending, and process copies the inherited result matrix into a caller
 * bitmap, while the processing flag makes setters ignore input during the native call.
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

public class SlimTool extends OpenCvImageTool implements FloatValue
{
	public enum SlimTarget
	{
		SLIM_FACE_WIDTH,
		SLIM_FACE_CHIN
	}

	/**
	 * Set by setTarget and setSource; while it is false, processMat hands back its dest argument
	 * untouched.
	 */
	private boolean needsUpdate = false;
	/**
	 * True only around the native slimFace call; setTarget and both amount setters return early
	 * while it is set.
	 */
	private boolean processing = false;

	private float chinAmount = 0;
	private float widthAmount = 0;

	private SlimTarget target;

	/**
	 * The context and panel arguments are not kept; reset only empties the bounds rectangle.
	 */
	public SlimTool(final Context context, BrushSizePanel control)
	{
		toolType = BeautyTool.SLIM;
		reset();
	}

	public void setTarget(SlimTarget mode)
	{
		if(processing) {
			return;
		}

		// Selecting the current target again skips the redraw request.
		if(target == mode) {
			return;
		}

		target = mode;

		needsUpdate = true;
		notifyRegion(null);
	}

	@Override
	public void setSource(Bitmap source) throws OutOfMemoryError {
		super.setSource(source);
		// Both lines pick the same value from the same flag: when the flag is set, chin and width
		// are both 0.05, otherwise both are 0.25.
		chinAmount = (FaceDataStore.getInstance().landTypeFlags[5]) ? 0.05f : 0.25f;
		widthAmount = (!FaceDataStore.getInstance().landTypeFlags[5]) ? 0.25f : 0.05f;

		needsUpdate = true;
		target = SlimTarget.SLIM_FACE_WIDTH;
	}

	@Override
	public float getValue()
	{
		if(target == null) {
			return 0;
		}

		switch(target) {
			case SLIM_FACE_CHIN:
				return chinAmount;
			case SLIM_FACE_WIDTH:
				return widthAmount;
			default:
				return 0;
		}
	}

	public void setChinAmount(float amount)
	{
		if(processing) {
			return;
		}

		chinAmount = amount;

		notifyRegion(null);
	}

	public void setWidthAmount(float amount)
	{
		if(processing) {
			return;
		}

		widthAmount = amount;
		notifyRegion(null);
	}


	Rect bounds = new Rect();
	@Override
	public Rect getBounds()
	{
		return bounds;
	}

	@Override
	public void reset()
	{
		bounds.setEmpty();
	}

	public float getChinAmount()
	{
		return chinAmount;
	}

	public SlimTarget getTarget()
	{
		return target;
	}

	public float getWidthAmount()
	{
		return widthAmount;
	}

	@Override
	public Bitmap process(Bitmap destBitmap)
	{
		if(!destBitmap.isMutable()){
			throw new InvalidParameterException("Destination bitmap must be mutable.");
		}

		if(sourceBitmap == null) {
			throw new IllegalStateException("Tool not initialized");
		}

		if(destBitmap.getWidth() != sourceBitmap.getWidth() || destBitmap.getHeight() != sourceBitmap.getHeight() || !destBitmap.getConfig().equals(sourceBitmap.getConfig())){
			throw new InvalidParameterException("Destination bitmap must have same size and type as source bitmap.");
		}

		// When the size differs from resultMat, a new scaled bitmap receives the pixels and is
		// returned in place of the caller's bitmap.
		if(destBitmap.getWidth() != resultMat.cols() || destBitmap.getHeight() != resultMat.rows()) {
			destBitmap = Bitmap.createScaledBitmap(destBitmap, resultMat.cols(), resultMat.rows(), false);
		}

		Utils.matToBitmap(resultMat, destBitmap);

		return destBitmap;
	}


	@Override
	public Bitmap cropBitmap(Rect cropRegion) {
		return null;
	}

	@Override
	public void copyResult(Bitmap bitmap) {

	}

	@Override
	public void setFlag(boolean value) {

	}

	@Override
	public void setValue(float value)
	{
		Timber.i("toolMode SlimMode: %s, value: %s", target, value);
		if(target == null) {
			return;
		}

		// A null target returned above; any other value falls through without changing an amount.
		switch(target) {
			case SLIM_FACE_CHIN:
				setChinAmount(value);
				break;
			case SLIM_FACE_WIDTH:
				setWidthAmount(value);
				break;
		}
	}

	@Override
	public Mat processMat(Mat source, Mat dest, org.opencv.core.Rect area)
	{
		// Without needsUpdate the incoming dest is returned unchanged.
		if(!needsUpdate) {
			return dest;
		}

		// The old dest is released and replaced by a fresh clone, so slimming always starts from
		// the unmodified source rather than stacking on a previous result.
		if(dest != null) dest.release();
		dest = source.clone();

		// Guard against re-entrant processing while the engine is busy
		if(FaceDataStore.getInstance().isLoaded() && !processing) {
			processing = true;
			if(!dest.empty()) {
				// Both amounts go to the engine together whatever the current target is, so a chin
				// change still reapplies the width setting.
				SelfixApp.getEngine().slimFace(dest.getNativeObjAddr(), chinAmount, widthAmount);
			}
			processing = false;
		}
		return dest;
	}
}
