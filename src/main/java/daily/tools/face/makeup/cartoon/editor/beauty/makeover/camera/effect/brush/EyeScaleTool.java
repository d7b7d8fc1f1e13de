/*
 * Enlarges eyes in two modes chosen by the inherited active flag. In scale mode, processMat copies
 * the source frame into prev and runs the engine's applyEyeScale with the slider value in scale,
 * so each change starts from the unscaled image. In brush mode, ScaleTouchListener records the
 * touch point and a stroke path, and lifting the finger arms pendingDraw so the next processMat
 * runs JniTools.eyeScaleTool once on prev at that point with strokeRadius. setFlag switches modes,
 * swapping resultMat with cachedMat so the brush result survives a trip through scale mode. While
 * a stroke is in progress, drawOverlay renders a magnified preview into the shared face view.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effect.brush;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.selfie.fix.engine.JniTools.JniTools;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.FaceDataStore;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.SelfixApp;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.BeautyTool;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.OpenCvImageTool;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.face.overlay.FrameDrawer;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.animation.ViewAnimations;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.BrushSizePanel;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.imageview.TouchImageView;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.imageview.TrailView;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.listener.StateListener;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.ErrorLogger;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class EyeScaleTool extends OpenCvImageTool implements StateListener {

	/**
	 * Slider panel that supplies radius and diameter and receives progress and circle updates.
	 */
	private BrushSizePanel controller;
	/**
	 * Holds the brush-mode result while scale mode shows the source, and is copied back when
	 * leaving scale mode.
	 */
	private Mat cachedMat;
	/**
	 * Last touch position as integer view coordinates, used both for the native brush call and for
	 * the preview crop and dot.
	 */
	private int touchX = 0;
	private int touchY = 0;
	/**
	 * Starts at -1 and is replaced in the constructor; processMat brushes only while it is above
	 * zero.
	 */
	private int strokeRadius = -1;
	private Context context;
	/**
	 * Armed only by a lift in brush mode and cleared after one native brush call.
	 */
	private boolean pendingDraw = false;
	/**
	 * True from DOWN or MOVE until UP or CANCEL; drawOverlay builds the preview only while it is
	 * set.
	 */
	private boolean drawing = false;
	private Paint strokePaint;
	private Path strokePath;
	private TextView valueText;
	private TouchImageView imageView;
	private TrailView trailView;
	/**
	 * The preview works on an image reduced by this factor, so path coordinates and stroke width
	 * are divided by it too. Example: strokeRadius 80 gives a stroke width of 32.
	 */
	private float scaleFactor = 2.5f;
	private View.OnTouchListener touchListener;
	/**
	 * Suppresses the circle drawn by the controller on the first setStrength call only.
	 */
	private boolean firstChange = true;

	public EyeScaleTool(Context context, BrushSizePanel controller,
						TextView valueText, TouchImageView imageView,
						TrailView trailView) {
		super();
		this.strokePaint = new Paint();
		this.strokePath = new Path();
		this.context = context;
		dirty = true;
		toolType = BeautyTool.EYE_SCALE;
		enabled = true;
		this.imageView = imageView;
		this.trailView = trailView;
		this.valueText = valueText;
		this.touchListener = new ScaleTouchListener();
		this.controller = controller;
		// Read before the paint setup below, which derives the stroke width from it.
		strokeRadius = (int) controller.getRadius();
		setListener(this);

		this.strokePaint.setAntiAlias(true);
		this.strokePaint.setColor(Color.WHITE);
		// Alpha 100 of 255 makes the preview stroke translucent.
		this.strokePaint.setAlpha(100);
		this.strokePaint.setStyle(Paint.Style.STROKE);
		this.strokePaint.setStrokeJoin(Paint.Join.ROUND);
		this.strokePaint.setStrokeWidth(strokeRadius / scaleFactor);
		this.strokePaint.setStrokeCap(Paint.Cap.ROUND);

		active = true;
        // Initial scale is 0.1 or 0.5 depending on flag 4 of the face data store.
        this.scale = FaceDataStore.getInstance().landTypeFlags[4] ? 0.1f : 0.5f;
		offset = 0.3f;
		firstChange = true;
	}

    @Override
    public Bitmap process(Bitmap src) {
        return src;
    }


	@Override
	public void setSource(Bitmap bitmap) throws OutOfMemoryError {
		super.setSource(bitmap);
		if (cachedMat != null) {
			cachedMat.release();
		}
		// Snapshot of the new result, taken after super.setSource, so scale mode can later restore
		// it.
		cachedMat = resultMat.clone();
		controller.updateProgress(scale, false);
	}

	@Override
	public View.OnTouchListener getTouchListener() {
		return touchListener;
	}

    private class ScaleTouchListener implements View.OnTouchListener {

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action & MotionEvent.ACTION_MASK) {
                // A new touch clears both paths and disarms the brush. The trail width follows
                // zoom, so radius 40 at zoom 2 gives 80.
                case MotionEvent.ACTION_DOWN:
                    pendingDraw = false;
                    touchX = (int) event.getX();
                    touchY = (int) event.getY();
                    FaceDataStore.getInstance().faceView.setVisibility(View.VISIBLE);
                    strokePath.reset();
                    trailView.path.reset();
                    trailView.setVisibility(View.VISIBLE);
                    trailView.trailWidth = (int) (strokeRadius * imageView.getCurrentZoom());
                    strokePath.moveTo(event.getX() / scaleFactor, event.getY() / scaleFactor);
                    // The trail follows the face store's center point, not the finger.
                    trailView.path.moveTo(FaceDataStore.getInstance().centerPoint.x, FaceDataStore.getInstance().centerPoint.y);
                    drawing = true;
                    break;
                case MotionEvent.ACTION_UP:
                    ViewAnimations.fadeOutWithDuration(trailView, 300);
                    drawing = false;
                    // Only a lift in brush mode arms the brush, and DOWN and MOVE disarm it. So a
                    // stroke is applied once, at the last touched point.
                    pendingDraw = !active;
                    // Flags the inherited pending state on every lift, in either mode.
                    pending = true;
                    FaceDataStore.getInstance().faceView.setVisibility(View.INVISIBLE);
                    break;
                case MotionEvent.ACTION_MOVE:
                    pendingDraw = false;
                    drawing = true;
                    touchX = (int) event.getX();
                    touchY = (int) event.getY();
                    strokePath.lineTo(event.getX() / scaleFactor, event.getY() / scaleFactor);
                    trailView.path.lineTo(FaceDataStore.getInstance().centerPoint.x, FaceDataStore.getInstance().centerPoint.y);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled gesture hides the views but never arms pendingDraw, so it is not
                    // applied.
                    ViewAnimations.fadeOutWithDuration(trailView, 300);
                    drawing = false;
                    FaceDataStore.getInstance().faceView.setVisibility(View.INVISIBLE);
                    break;
            }
            // Every event requests a redraw, and returning true keeps the rest of the gesture
            // coming to this listener.
            notifyRegion(null);
            trailView.invalidate();
            return true;
        }
    }

	@Override
	public void release() {
		super.release();
		// Released and nulled so a later release does not free it twice.
		if (cachedMat != null) {
			cachedMat.release();
			cachedMat = null;
		}
	}

	@Override
	public Rect getBounds() {
		return null;
	}

	@Override
	public void setStrength(int strength) {
		// Example: strength 40 with diameter 200 gives offset 0.4 and strokeRadius 80, and the
		// controller then draws a circle of 40.
		offset = strength / 100f;
		strokeRadius = (int) ((controller.getDiameter() / 100f) * strength);
        if (!firstChange){
            controller.drawCircle(strokeRadius / 2);
        }

		trailView.trailWidth = strokeRadius;
		strokePaint.setStrokeWidth(strokeRadius / scaleFactor);
		firstChange = false;
	}

	@Override
	public void onProgressChanged(int progress, boolean user) {
		if (!active) {
			return;
		}
		// A progress of 35 gives scale 0.35 and shows "35". Ignored in brush mode.
		scale = progress / 100f;
		valueText.setText(String.valueOf(progress));
	}

	@Override
	public void onTrackingStarted() {
		if (!active) {
			return;
		}
		ViewAnimations.scaleOutOvershoot(valueText);
	}

	@Override
	public void onTrackingStopped() {
		if (!active) {
			return;
		}
		ViewAnimations.scaleOutAnticipate(valueText);
		// Redraws once the slider is let go, so processMat applies the final scale.
		notifyRegion(null);
	}

	@Override
	public Mat processMat(Mat mat, Mat prev, org.opencv.core.Rect region) {
		// inactive: apply the finished brush stroke once; active: scale the whole image
		if (!active) {
            // In brush mode prev is changed in place and returned; a null prev has nothing to
            // brush.
            if (prev == null) {
                return prev;
            }
            if (strokeRadius > 0) {
                if (pendingDraw) {
                    JniTools.eyeScaleTool(prev.getNativeObjAddr(), strokeRadius, touchX, touchY);
                    pendingDraw = false;
                }
            }
        } else if (prev != null) {
            // In scale mode an empty input or output passes prev through untouched, and a null
            // prev falls through to return null.
            if (prev.empty() || mat.empty()) {
				return prev;
			}
            // Each pass scales a fresh copy of mat, so repeated slider changes never compound.
            if (scale <= 0.0f) {
                return prev;
            } else {
                mat.copyTo(prev);
                SelfixApp.getEngine().applyEyeScale(prev.getNativeObjAddr(), scale);
                return prev;
            }
        }
		return prev;
	}

	@Override
	public void setFlag(boolean flag) {
		// The mode is stored even without a face, but the Mat swap and slider update below need at
		// least one face.
		this.active = flag;
		if (FaceDataStore.getInstance().getFaceCount() <= 0){
			return;
		}
		// Entering scale mode resets resultMat to a copy of sourceMat and shows scale on the
		// slider. Leaving it shows offset.
		if (flag) {
			controller.updateProgress(scale, true);
			// resultMat must be saved into cachedMat before sourceMat overwrites it.
			resultMat.copyTo(cachedMat);
			sourceMat.copyTo(resultMat);
		} else {
			controller.updateProgress(offset, true);
			cachedMat.copyTo(resultMat);
		}
		notifyRegion(null);
	}

	@Override
	public void drawOverlay(Canvas canvas, Matrix matrix) {
		super.drawOverlay(canvas, matrix);
		if (drawing) {
			// Concatenated first so the dot drawn at the end uses the image transform.
			canvas.concat(matrix);
			org.opencv.core.Rect region = FrameDrawer.cropRegion(resultMat, touchX, touchY);
			int dim = FaceDataStore.getInstance().faceView.getWidth();

			Bitmap.Config config = Bitmap.Config.ARGB_8888;
			Mat scaleMat = new Mat();
			Imgproc.resize(resultMat, scaleMat, new Size(
					resultMat.cols() / scaleFactor,
					resultMat.rows() / scaleFactor));

			Bitmap bitmap = Bitmap.createBitmap(scaleMat.cols(), scaleMat.rows(),
					config);
			Utils.matToBitmap(scaleMat, bitmap);
			scaleMat.release();
			// The crop region was computed in full-size coordinates; the compound assignments
			// convert back to int, so x 250 becomes 100.
			region.x /= scaleFactor;
			region.y /= scaleFactor;
			region.width /= scaleFactor;
			region.height /= scaleFactor;
			Canvas previewCanvas = new Canvas(bitmap);
			previewCanvas.drawPath(strokePath, strokePaint);
			Bitmap crop = Bitmap.createBitmap(bitmap, region.x, region.y, region.width, region.height);
			bitmap.recycle();

			Bitmap result = Bitmap.createScaledBitmap(crop, dim, dim, true);
			crop.recycle();
			Bitmap rounded = FrameDrawer.roundedFrame(result, context);
			FaceDataStore.getInstance().faceView.setImageBitmap(rounded);
			result.recycle();
			FrameDrawer.drawDot(canvas, touchX, touchY, strokeRadius);
			ErrorLogger.debug("radiusTest " + "canvas.getWidth() - "
					+ canvas.getWidth() + ", canvas.getHeight"
					+ canvas.getHeight());
		}
	}

	@Override
	public void reset() {

	}

}
