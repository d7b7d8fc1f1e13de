/*
 * Whitens teeth in two ways chosen by the active flag: an engine call over the whole image at
 * strength scale, or a native mix of the source and a pre-whitened copy weighted by a float mask.
 * In manual use, touches are collected on the UI thread and, on finger-up, written into the mask
 * on a worker thread. That thread then posts pending and a redraw back to the main looper. While
 * the finger is down, drawOverlay renders a magnified, framed preview of the region under it into
 * the shared face view. cropBitmap exports the mask as an 8-bit bitmap once after each merge, and
 * copyResult loads such a bitmap back.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effect.brush;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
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

import timber.log.Timber;

import java.security.InvalidParameterException;
import java.util.ArrayList;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class TeethWhitenTool extends OpenCvImageTool implements StateListener
{
	/**
	 * Turns touches into mask edits and keeps the dirty rectangle that is reported to notifyRegion
	 * for each event.
	 */
	private class TouchHandler implements View.OnTouchListener
	{
		private float lastX;
		private float lastY;

		private Rect dirty = new Rect();

		/**
		 * Grows the dirty rectangle by a square of side 2 × radius centred on the point.
		 */
		private void expandDirty(float x, float y, float radius)
		{
			dirty.union((int)(x - radius), (int)(y - radius), (int)(x + radius), (int)(y + radius));
		}

		private void drawDot(float destX, float destY, float radius)
		{
			if(mask == null) {
				return;
			}

			// Mode 0 draws into the mask, any other mode erases from it
			if(mode == 0) {
				JniTools.teethWhitenDrawToMask(mask.getNativeObjAddr(), eraseMask.getNativeObjAddr(), radius, (int)destX, (int)destY);
			} else {
				JniTools.teethWhitenEraseToMask(mask.getNativeObjAddr(), eraseMask.getNativeObjAddr(), radius, (int)destX, (int)destY);
			}

			expandDirty(destX, destY, radius);
		}

		private void drawStroke(float destX, float destY, float radius)
		{
			// Dots are spaced half a radius apart: with radius 20 and a 35-pixel move, dotDistance
			// is 10, so 3 dots land at one third, two thirds and the full distance.
			float dotDistance = radius / 2.0f;

			float deltaX = destX - lastX;
			float deltaY = destY - lastY;

			float distance = (float)Math.hypot(deltaX, deltaY);

			if(distance > dotDistance)
			{
				int dots = (int)(distance / dotDistance);
				for(int i = 1; i <= dots; i++) {
					drawDot(lastX + deltaX * i / dots, lastY + deltaY * i / dots, radius);
				}
				// The anchor moves only after dots are drawn, so moves shorter than dotDistance
				// add up until they span one spacing.
				lastX = destX;
				lastY = destY;
			}
		}

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View view, final MotionEvent event)
		{
			// Cleared on every event so that only this event's area is reported.
			dirty.setEmpty();

			// While the worker thread is merging a stroke, touches are refused so the point lists
			// are not changed under it.
			if(merging){
				return false;
			}

			switch(event.getAction() & MotionEvent.ACTION_MASK)
			{
				case MotionEvent.ACTION_DOWN:
				{
					// The down position becomes the anchor for the first drawStroke call in the
					// merge thread.
					lastX = event.getX();
					lastY = event.getY();

					drawing = true;
					touchX = (int)event.getX();
					touchY = (int)event.getY();

					path.reset();
					trailView.path.reset();
					
					trailView.setVisibility(View.VISIBLE);
					trailView.setTrailWidth(brushSize);
					
					// The path is kept in preview coordinates (divided by previewScale) to match the
					// downscaled bitmap in drawOverlay: x 500 becomes 200.
					path.moveTo(event.getX() / previewScale, event.getY() / previewScale);
					// The trail path follows the stored face centre point, not the finger.
					trailView.path.moveTo(FaceDataStore.getInstance().centerPoint.x, FaceDataStore.getInstance().centerPoint.y);


					break;
				}
				case MotionEvent.ACTION_MOVE:
				{
					drawing = true;
					touchX = (int)event.getX();
					touchY = (int)event.getY();

					// Historical samples between move events are kept so the merge can draw an
					// unbroken stroke.
					int histSize =  event.getHistorySize();

					for(int i=0; i < histSize; i++){
						historyPoints.add(new PointF(event.getHistoricalX(i),event.getHistoricalY(i)));
					}
					currentPoints.add(new PointF(event.getX(), event.getY()));

					FaceDataStore.getInstance().faceView.setVisibility(View.VISIBLE);

					path.lineTo(event.getX() / previewScale, event.getY() / previewScale);
					trailView.path.lineTo(FaceDataStore.getInstance().centerPoint.x, FaceDataStore.getInstance().centerPoint.y);
					break;
				}
				case MotionEvent.ACTION_UP:
				{
					ViewAnimations.fadeOutWithDuration(trailView, 300);

					drawing = false;

					// Apply the collected stroke to the mask off the UI thread; merging is set
					// before it starts, so a stroke begun meanwhile cannot touch the point lists.
					merging = true;
					new Thread(() -> {
						// Historical samples are joined as spaced strokes, while each current
						// sample gets a single dot.
						for(int k=0; k<historyPoints.size(); k++){
							drawStroke(historyPoints.get(k).x, historyPoints.get(k).y, brushSize);
						}

						for(int k=0; k<currentPoints.size(); k++){
							drawDot(currentPoints.get(k).x, currentPoints.get(k).y, brushSize);
						}

						// The post is queued only after both loops finish, so pending is set only
						// once the mask holds the whole stroke.
						new Handler(context.getMainLooper()).post(() -> {
							pending = true;
							notifyRegion(null);
						});

						currentPoints.clear();
						historyPoints.clear();

						merging = false;
					}).start();

					FaceDataStore.getInstance().faceView.setVisibility(View.INVISIBLE);
					break;
				}
			}

			// Each event widens the dirty rectangle by the brush size around the finger, so the
			// area reported covers the brush footprint.
			expandDirty(event.getX(), event.getY(), brushSize);
			if(!dirty.isEmpty()) {
				dirtyRect.union(dirty);
				notifyRegion(dirty);
				trailView.invalidate();
				return true;
			}
			return false;
		}
	}

	/**
	 * Brush size in view pixels; it also sets the trail width and, divided by previewScale, the
	 * preview paint width.
	 */
	private int brushSize = -1;
	private int touchX = 0;
	private int touchY = 0;
	private boolean drawing = false;
	/**
	 * Written by the merge thread and read by onTouch on the UI thread.
	 */
	private volatile boolean merging = false;

	/**
	 * Both lists fill during moves and are emptied by the merge thread once the stroke is written.
	 */
	private ArrayList<PointF> currentPoints = new ArrayList<>();
	private ArrayList<PointF> historyPoints = new ArrayList<>();

	private Paint paint = new Paint();
	private Path path = new Path();

	/**
	 * Float weights the same size as the source, created by setSource; until then drawDot does
	 * nothing and getBounds skips its clamping.
	 */
	private Mat mask;

	/**
	 * Factor between view coordinates and the shrunk preview used by drawOverlay: a
	 * 1000-pixel-wide result becomes 400 pixels.
	 */
	private float previewScale = 2.5f;

	private TextView label;
	private TrailView trailView;
	/**
	 * One byte per pixel, the same size as the source, filled with 100 by setSource and passed
	 * with the mask to both native brush calls.
	 */
	private Mat eraseMask;

	private BrushSizePanel control;
	private Context context;

	/**
	 * downscaled holds the constructor's preview as RGB; whitened is the source remapped from it
	 * by the native call in setSource.
	 */
	private Mat downscaled;
	private Mat whitened;

	private TouchHandler touchListener;
	/**
	 * Lets the first setStrength call skip drawing the brush circle.
	 */
	private boolean firstChange = true;

	public TeethWhitenTool(final Context context, Bitmap preview, BrushSizePanel control, TextView seekLabel, final TouchImageView imageView, TrailView trailView)
	{
		this.context = context;
		label = seekLabel;
		this.trailView = trailView;
		firstChange = true;

		toolType = BeautyTool.TEETH_WHITENING_MANUAL;

		this.control = control;

		Mat inputMat = new Mat();
		Utils.bitmapToMat(preview, inputMat, false);

		downscaled = new Mat();
		// The alpha channel is dropped so downscaled has three channels.
		Imgproc.cvtColor(inputMat, downscaled, Imgproc.COLOR_RGBA2RGB);
		inputMat.release();

		brushSize = (int)control.getRadius();

		touchListener = new TouchHandler();

		setListener(this);

		reset();

		active = true;

		// Initial whole-image strength: 0.1 when the face flag is set, else 0.5.
		scale = FaceDataStore.getInstance().landTypeFlags[1] ? 0.1f : 0.5f;
		offset = 0.05f;

		int distanceBetweenLips = FaceDataStore.getInstance().getFaceAngle();
		if(distanceBetweenLips != -1) {
			// The face angle value turns into the manual strength by halving it as a percentage:
			// 30 gives 0.15, and 300 gives 1.5, which is clamped to 1.0.
			offset = distanceBetweenLips*0.5f/100.0f;
			Timber.d("distanceBetweenLips: %s -> intensityManual %s", distanceBetweenLips, offset);
			if(offset > 1.0f) {
				offset = 1.0f;
			}
		}

	}

	@Override
	public void reset()
	{
		dirtyRect.setEmpty();
	}

	@Override
	public void onTrackingStopped()
	{
		if(!active) {
			return;
		}
		ViewAnimations.scaleOutAnticipate(label);
		notifyRegion(null);
	}

	@Override
	public void onProgressChanged(int progress, boolean discrete)
	{
		if(!active) {
			return;
		}

		// The slider value is a percentage: progress 40 gives scale 0.4 and the label shows "40".
		scale = progress/100.0f;
		label.setText(String.valueOf(progress));
	}

	@Override
	public void onTrackingStarted()
	{
		if(!active) {
			return;
		}

		ViewAnimations.scaleOutOvershoot(label);
	}

	
	Rect dirtyRect = new Rect();
	@Override
	public Rect getBounds()
	{
		if(mask == null) {
			return dirtyRect;
		}

		// Edges are clamped to the mask, with right and bottom capped at the last column and row.
		if(dirtyRect.left < 0) {
			dirtyRect.left = 0;
		}

		if(dirtyRect.top < 0) {
			dirtyRect.top = 0;
		}

		if(dirtyRect.right >= mask.cols()) {
			dirtyRect.right = mask.cols() - 1;
		}

		if(dirtyRect.bottom >= mask.rows()) {
			dirtyRect.bottom = mask.rows() - 1;
		}

		return dirtyRect;
	}
	
	@Override
	public View.OnTouchListener getTouchListener()
	{
		return touchListener;
	}


	@Override
	public void copyResult(Bitmap bitmap) {
		// The bitmap is turned into gray floats scaled by 1/256, so a gray level of 128 becomes
		// 0.5; cropBitmap multiplies by 256 to reverse it.
		Utils.bitmapToMat(bitmap, mask, false);

		Imgproc.cvtColor(mask, mask, Imgproc.COLOR_RGBA2GRAY);
		mask.convertTo(mask, CvType.CV_32FC1);
		Core.multiply(mask, new Scalar(1.0/256.0), mask);
	}

	@Override
	public Bitmap process(Bitmap destBitmap)
	{
		if(!destBitmap.isMutable()){
			throw new InvalidParameterException("Destination bitmap must be mutable.");
		}

		if(sourceBitmap == null || mask == null) {
			throw new IllegalStateException("Tool not initialized");
		}

		if(destBitmap.getWidth() != sourceBitmap.getWidth() || destBitmap.getHeight() != sourceBitmap.getHeight() || !destBitmap.getConfig().equals(sourceBitmap.getConfig())){
			throw new InvalidParameterException("Destination bitmap must have same size and type as source bitmap.");
		}

		// The native merge writes into resultMat before it is copied out, so process needs both
		// setSource and a mask.
		JniTools.teethWhitenMergeMask(sourceMat.getNativeObjAddr(), mask.getNativeObjAddr(), resultMat.getNativeObjAddr());

		if(destBitmap.getWidth() != resultMat.cols() || destBitmap.getHeight() != resultMat.rows()) {
			destBitmap = Bitmap.createScaledBitmap(destBitmap, resultMat.cols(), resultMat.rows(), false);
		}

		Utils.matToBitmap(resultMat, destBitmap);

		return destBitmap;
	}

	@Override
	public void setSource(Bitmap source) throws OutOfMemoryError {
		((Activity)context).runOnUiThread(() -> control.updateProgress(scale, false));

		super.setSource(source);

		whitened = sourceMat.clone();

		Mat dst = sourceMat.clone();
		Mat down = downscaled.clone();
		// Both engine arguments are copies released straight after, so nothing this class keeps is
		// changed by this call.
		SelfixApp.getEngine().prepareTeeth(down.getNativeObjAddr(), dst.getNativeObjAddr());
		dst.release();
		down.release();

		// The remap writes into whitened, which starts as a clone of the source so it already has
		// the right size and type.
		JniTools.teethWhitenMapImage(downscaled.getNativeObjAddr(), whitened.getNativeObjAddr());
		eraseMask = new Mat(sourceMat.size(), CvType.CV_8UC1, new Scalar(0.0));
		
		mask = new Mat(sourceMat.size(), CvType.CV_32FC1, new Scalar(0.0));

		eraseMask.setTo(new Scalar(100));
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setAlpha(100);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		// The preview path is in shrunk coordinates, so the width is divided too: brush 50 gives a
		// stroke of 20.
		paint.setStrokeWidth(brushSize / previewScale);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	@Override
	public void setStrength(int value) 
	{
		offset = value/100.0f;

		// The brush size is a percentage of the panel diameter: diameter 200 with value 30 gives
		// 60; the same value also sets offset to 0.3.
		brushSize = (int)((control.getDiameter()/100.0f) * value);

		if(firstChange == false){
			control.drawCircle(brushSize/2);
		}
		
		trailView.setTrailWidth(brushSize);
		paint.setStrokeWidth(brushSize / previewScale);
		firstChange = false;
	}

	@Override
	public Mat processMat(Mat source, Mat dest, org.opencv.core.Rect area)
	{
		if(source != null && whitened != null && mask != null && dest != null) {
			// Limits come from the smallest of the four mats so that every submat below stays in
			// range.
			int width = Math.min(Math.min(Math.min(source.cols(), whitened.cols()), mask.cols()), dest.cols());
			int height = Math.min(Math.min(Math.min(source.rows(), whitened.rows()), mask.rows()), dest.rows());

			// Clamp the area to the bounds shared by all mats
			int startX = area.x;
			int startY = area.y;
			int endX = area.width + area.x - 1;
			int endY = area.height + area.y - 1;

			if(startX < 0) {
				startX = 0;
			} else if(startX >= width) {
				startX = width - 1;
			}

			if(startY < 0) {
				startY = 0;
			} else if(startY >= height) {
				startY = height - 1;
			}

			if(endX < 0) {
				endX = 0;
			}
			if(endY < 0) {
				endY = 0;
			}

			if(endX >= width) {
				endX = width - 1;
			}

			if(endY >= height) {
				endY = height - 1;
			}

			// After clamping, reversed edges are swapped: an area at x 120 with width 20 in a mat
			// 100 wide gives start 99 and end 99, so width 1.
			if(startX > endX) {
				int tmp = startX;
				startX = endX;
				endX = tmp;
			}

			if(startY > endY) {
				int tmp = startY;
				startY = endY;
				endY = tmp;
			}

			width = endX - startX + 1;
			height = endY - startY + 1;

			// The caller's area is changed in place to the clamped rectangle.
			area.x = startX;
			area.y = startY;
			area.width = width;
			area.height = height;

			if(active) {
				if(!dest.empty() && !source.empty() && !whitened.empty()) {
					// A new clone replaces dest and is whitened over the whole image, so the area
					// is not used and the dest passed in is left as it was.
					dest = source.clone();
					SelfixApp.getEngine().whitenTeeth(dest.getNativeObjAddr(), scale);
				}
			} else {
				// The mix touches only the clamped area and writes into dest's own pixels through
				// its submat.
				JniTools.teethWhitenMixing(source.submat(area).getNativeObjAddr(), whitened.submat(area).getNativeObjAddr(), mask.submat(area).getNativeObjAddr(), dest.submat(area).getNativeObjAddr());
			}
		}
		return dest;
	}

	@Override
	public void setFlag(boolean value)
	{
		// Switches between the whole-image path and the mask path; with no detected face, the
		// slider is left as it is.
		active = value;
		
		if (FaceDataStore.getInstance().getFaceCount() <= 0) {
			return;
		}

		if(value){
			control.updateProgress(scale, true);
		} else {
			control.updateProgress(offset, true);
		}
	}

	@Override
	public void drawOverlay(Canvas canvas, Matrix matrix)
	{
		super.drawOverlay(canvas, matrix);
		if(drawing) {
			canvas.concat(matrix);
			// Area of the result around the touch point, in full-size coordinates.
			org.opencv.core.Rect area = FrameDrawer.cropRegion(resultMat, touchX, touchY);

			// Magnified preview of the region under the finger, drawn at reduced scale
			int viewSize = FaceDataStore.getInstance().faceView.getWidth();
			Bitmap.Config config = Bitmap.Config.ARGB_8888;
			Mat copy = new Mat();
			// resultMat is shrunk by previewScale so the path, already divided by previewScale,
			// lines up; the area is divided the same way below.
			Imgproc.resize(resultMat, copy, new Size(resultMat.cols() / previewScale, resultMat.rows() / previewScale));
			Bitmap preview = Bitmap.createBitmap(copy.cols(), copy.rows(), config);
			
			Utils.matToBitmap(copy, preview);
			copy.release();

			// The area is divided by the same factor: x 250 becomes 100.
			area.x /= previewScale;
			area.y /= previewScale;
			area.width /= previewScale;
			area.height /= previewScale;

			Canvas previewCanvas = new Canvas(preview);
			previewCanvas.drawPath(path, paint);

			Bitmap cropped = Bitmap.createBitmap(preview, area.x, area.y, area.width, area.height);
			preview.recycle();

			// The crop is stretched into a square as wide as the face view.
			Bitmap scaled = Bitmap.createScaledBitmap(cropped, viewSize, viewSize, true);
			cropped.recycle();



			Bitmap framed = FrameDrawer.roundedFrame(scaled, context);


			FaceDataStore.getInstance().faceView.setImageBitmap(framed);
			scaled.recycle();

			// The brush dot is drawn on the main canvas at the touch point, under the concatenated
			// matrix.
			FrameDrawer.drawDot(canvas, touchX, touchY, brushSize/2);
		}
	}

	@Override
	public Bitmap cropBitmap(Rect cropRegion) {
		Bitmap cropped = null;

		// pending is cleared here, so each merge yields one bitmap and later calls return null
		// until the next merge.
		if(pending) {
			pending = false;

			Bitmap.Config config = Bitmap.Config.ARGB_8888;

			if(mask == null) {
				return null;
			}

			Mat copy = mask.clone();
			// Reverses copyResult's scaling: a weight of 0.5 becomes 128 before conversion to 8
			// bits.
			Core.multiply(copy, new Scalar(256), copy);
			copy.convertTo(copy, CvType.CV_8UC1);

			try {
				// A null or zero-sized region exports the whole mask.
				if(cropRegion == null || cropRegion.width() == 0 || cropRegion.height() == 0) {
					cropped = Bitmap.createBitmap(mask.cols(), mask.rows(), config);
					Utils.matToBitmap(copy, cropped);
				} else {
					// Each edge past the mat edge moves back to the last column or row, and a
					// negative edge moves to 0.
					if(cropRegion.left < 0) {
						cropRegion.left = 0;
					} else if(cropRegion.left > copy.cols()) {
						cropRegion.left = copy.cols() - 1;
					}

					if(cropRegion.top < 0) {
						cropRegion.top = 0;
					} else if(cropRegion.top > copy.rows()) {
						cropRegion.top = copy.rows() - 1;
					}

					if(cropRegion.right < 0) {
						cropRegion.right = 0;
					} else if(cropRegion.right > copy.cols()) {
						cropRegion.right = copy.cols() - 1;
					}

					if(cropRegion.bottom < 0) {
						cropRegion.bottom = 0;
					} else if(cropRegion.bottom > copy.rows()) {
						cropRegion.bottom = copy.rows() - 1;
					}

					// Reversed edges are swapped so the width and height used for the submat are
					// not negative.
					if(cropRegion.left >= cropRegion.right) {
						int tmp = cropRegion.right;
						cropRegion.right = cropRegion.left;
						cropRegion.left = tmp;
					}

					if(cropRegion.top >= cropRegion.bottom) {
						int tmp = cropRegion.bottom;
						cropRegion.bottom = cropRegion.top;
						cropRegion.top = tmp;
					}

					org.opencv.core.Rect area = new org.opencv.core.Rect(cropRegion.left, cropRegion.top, cropRegion.width(), cropRegion.height());

					Mat crop = copy.submat(area);
					if(crop != null && crop.cols() > 0 && crop.rows() > 0) {
						cropped = Bitmap.createBitmap(crop.cols(), crop.rows(), config);
						Utils.matToBitmap(crop, cropped);
					}
				}
			} catch(OutOfMemoryError e) {
				Timber.e(e);
			}

			copy.release();
		}

		return cropped;
	}

}
