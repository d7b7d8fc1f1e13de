/*
 * Recolors skin with a style in one of two modes, switched by the inherited active flag. When
 * active (set by setSource or setFlag), processMat asks the engine for a skin mask, applies the
 * color and keeps that mask as the brush mask. When inactive, BrushTouchListener records a stroke.
 * On release, a background thread stamps gradient spots along the stroke into the ALPHA_8 mask,
 * then posts strokeDone and a full redraw to the main thread. processMat then colors only inside
 * the mask. While the finger is down, drawOverlay shows a magnified, framed view of the area under
 * it in faceView.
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
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.SelfixApp;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.FaceDataStore;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.BeautyTool;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.OpenCvImageTool;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.face.overlay.FrameDrawer;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.face.tracking.FloatCallback;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.face.tracking.IntCallback;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.animation.ViewAnimations;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.BrushSizePanel;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.imageview.TouchImageView;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.imageview.TrailView;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.BitmapHelper;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import timber.log.Timber;

public class SkinBrushTool extends OpenCvImageTool
    implements FloatCallback, IntCallback {

  public int styleIndex = -1;
  /**
   * Alpha-only bitmap the size of the source, transparent after setSource. It is replaced by the
   * engine mask in active mode and painted by the touch listener's canvas. onTouch ignores input
   * while it is null.
   */
  Bitmap mask;
  private float strength = 0.5f;
  /**
   * No code here changes it, so every engine call gets 0.3.
   */
  private float opacity = 0.3f;
  private boolean ready = false;
  private boolean pendingReload = false;
  private boolean processing = false;
  private Context context;
  /**
   * Starts as the panel radius; setStrength makes it a percentage of the panel diameter, for
   * example 200 at 40 gives 80.
   */
  private int brushSize = -1;
  private BrushTouchListener touchListener;

  private BrushSizePanel brushSizePanel;

  // For gradient draw
  private final int[] drawColors = new int[] {0x28000000, 0x10000000, 0x00000000};
  /**
   * Gradient stops run from the spot's centre to its edge, and only their alpha reaches the
   * ALPHA_8 mask. The erase stops are stronger because DST_OUT subtracts them from existing
   * coverage.
   */
  private final int[] eraseColors = new int[] {0x80000000, 0x30000000, 0x00000000};

  // Save last touch point.
  private int lastX = 0, lastY = 0;

  // If user is touching screen.
  private boolean drawing = false;
  // Draw or erase, depending on brush mode.
  protected boolean drawMode = true;

  // Bounds of the dirty rect.
  Rect dirtyRect = new Rect();
  /**
   * Raw view-coordinate touch positions of the current stroke, including batched history. The
   * stroke thread reads them and then clears them.
   */
  private ArrayList<PointF> points = new ArrayList<>();
  private ArrayList<PointF> historyPoints = new ArrayList<>();
  private Paint paint = new Paint();
  private Path path = new Path();
  private TrailView trailView;
  /**
   * Divisor for the magnifier preview: a 1000x800 resultMat becomes 400x320, and the path
   * coordinates and stroke width shrink by the same factor.
   */
  private float previewScale = 2.5f;
  /**
   * Read on the UI thread in onTouch and written by the stroke thread, hence volatile; while it is
   * true, touch events are rejected.
   */
  private volatile boolean rendering = false;
  /**
   * Keeps the first setStrength call from drawing the brush circle on the panel; later calls do
   * draw it.
   */
  private boolean firstStroke = true;
  /**
   * Set on the main thread once a stroke is painted into the mask; cleared when a new one starts.
   */
  private boolean strokeDone = false;

  public SkinBrushTool(Context context, BrushSizePanel brushSizePanel,
      TouchImageView photoView, TrailView trailView) {
    toolType = BeautyTool.FACE_SKIN;

    enabled = true;
    reset();

    this.context = context;
    this.brushSizePanel = brushSizePanel;
    this.trailView = trailView;

    brushSize = (int) brushSizePanel.getRadius();

    // These inherited settings are fixed here; setStrength later overwrites offset.
    scale = 0.65f;
    offset = 0.3f;

    touchListener = new BrushTouchListener();
  }

  @Override
  public void reset() {
    dirtyRect.setEmpty();
  }

  @Override
  public Rect getBounds() {
    return dirtyRect;
  }

  @Override
  public View.OnTouchListener getTouchListener() {
    return touchListener;
  }

  @Override
  public void setStrength(int strength) {
    // Slider changes only resize the brush in painting mode; while active they are ignored
    // entirely.
    if (!active) {

      // Maps the 0–100 slider to 0–1, for example 40 becomes 0.4.
      offset = strength / 100f;

      brushSize = (int) (brushSizePanel.getDiameter() / 100f * strength);
      if (!firstStroke) {
        brushSizePanel.drawCircle(brushSize / 2);
      }

      trailView.trailWidth = brushSize;
      // Keeps the preview stroke width in step with the brush: 80 at 2.5 gives 32.
      paint.setStrokeWidth(brushSize / previewScale);

      firstStroke = false;
    }
  }

  @Override
  public void onIntValue(int intValue) {
    if (processing) {
      return;
    }
    styleIndex = intValue;
    if (!ready) {
      return;
    }

    // Clearing it lets the next processMat use the new style rather than skip the engine.
    pendingReload = false;

    notifyRegion(null);
  }

  @Override
  public void setSource(final Bitmap bitmap)
      throws OutOfMemoryError {
    super.setSource(bitmap);
    ready = true;
    pendingReload = false;
    // A new source starts in automatic mode, so its first processMat builds the skin mask from the
    // image.
    active = true;

    // The old mask is recycled to free its pixels before a blank one of the new source size takes
    // its place.
    if (mask != null && !mask.isRecycled()) {
      mask.recycle();
    }
    mask = Bitmap.createBitmap(sourceBitmap.getWidth(),
        sourceBitmap.getHeight(), Bitmap.Config.ALPHA_8);
    mask.eraseColor(Color.TRANSPARENT);

    paint.setAntiAlias(true);
    paint.setColor(Color.WHITE);
    paint.setAlpha(100);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeJoin(Paint.Join.ROUND);
    // The path stroke is drawn on the downscaled preview, hence the division by previewScale.
    paint.setStrokeWidth(brushSize / previewScale);
    paint.setStrokeCap(Paint.Cap.ROUND);
  }

  @Override
  public void onFloatValue(float strength) {
    this.strength = strength;
    if (processing) {
      return;
    }
    if (!ready) {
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

    if (destination.getWidth() != sourceBitmap.getWidth() ||
        destination.getHeight() != sourceBitmap.getHeight() ||
        !destination.getConfig().equals(sourceBitmap.getConfig())) {
      throw new InvalidParameterException("Destination bitmap must have same size and type as source bitmap.");
    }

    if (destination.getWidth() != resultMat.cols() || destination.getHeight() != resultMat.rows()) {
      destination =
          Bitmap.createScaledBitmap(destination, resultMat.cols(), resultMat.rows(), false);
    }

    Utils.matToBitmap(resultMat, destination);

    return destination;
  }

  @Override
  public void setFlag(boolean flag) {
    super.setFlag(flag);
    // The flag is mirrored into active, which switches processMat and setStrength between
    // automatic and painting modes.
    active = flag;
  }

  @Override
  public Mat processMat(Mat sourceMat, Mat destMat, org.opencv.core.Rect region) {
    if (!ready) {
      return destMat;
    }

    byte[] styleBytes = BitmapHelper.getStyleBytes(styleIndex);

    if (active) {// Rebuild the mask from the source
      if (destMat != null) {
        destMat.release();
      }
      destMat = sourceMat.clone();

      if (FaceDataStore.getInstance().isLoaded()) {
        if (!processing) {
          processing = true;

          if (!destMat.empty()) {
            if (!pendingReload) {
              // A single-channel mask the size of the image, filled by getSkinMask before the
              // color is applied.
              Mat maskMat = new Mat(destMat.height(), destMat.width(),
                  CvType.CV_8UC1);

              // The first engine call takes maskMat; the second applies the style to destMat with
              // the current opacity and strength.
              SelfixApp.getEngine()
                  .getSkinMask(destMat.getNativeObjAddr(),
                      maskMat.getNativeObjAddr(), strength);

              SelfixApp.getEngine()
                  .applySkinColor(destMat.getNativeObjAddr(), styleBytes, opacity,
                      strength);

              // The list holds three clones of maskMat followed by maskMat itself: four entries, in
              // that order.
              List<Mat> sources = new ArrayList<>();
              Mat rgba = new Mat(maskMat.height(), maskMat.width(),
                  CvType.CV_8UC4);
              Mat red = maskMat.clone();
              Mat green = maskMat.clone();
              Mat blue = maskMat.clone();
              sources.add(red);
              sources.add(green);
              sources.add(blue);
              sources.add(maskMat);
              // Gives a 4-channel image whose alpha is the mask, so the ALPHA_8 copy below keeps
              // the mask values.
              Core.merge(sources, rgba);

              Bitmap rgbaBitmap = Bitmap.createBitmap(rgba.width(),
                  rgba.height(), Bitmap.Config.ARGB_8888);
              Utils.matToBitmap(rgba, rgbaBitmap);
              // The brush mask is replaced with an ALPHA_8 copy.
              mask = rgbaBitmap.copy(Bitmap.Config.ALPHA_8, true);
              rgbaBitmap.recycle();
              red.release();
              green.release();
              blue.release();
              maskMat.release();
              rgba.release();
            }

          }

          processing = false;
        }
      }

    } else if (strokeDone) {// Apply the painted mask
      // Starts from an unedited copy of the source, so repeated strokes recolor the original
      // instead of stacking.
      destMat = sourceMat.clone();

      Bitmap argb = mask.copy(Bitmap.Config.ARGB_8888, true);
      Mat maskMat = new Mat(argb.getHeight(), argb.getWidth(),
          CvType.CV_8UC4);

      Utils.bitmapToMat(argb, maskMat);
      List<Mat> channels = new ArrayList<>(4);
      // Channel 3 is the painted coverage, because the ALPHA_8 mask became the alpha of the ARGB
      // copy.
      Core.split(maskMat, channels);

      if (!destMat.empty() && !channels.get(3)
          .empty()) {

        SelfixApp.getEngine()
            .setSkinMask(channels.get(3).getNativeObjAddr());

        SelfixApp.getEngine()
            .applySkinColorInMask(destMat.getNativeObjAddr(), styleBytes, opacity,
                strength);
      }
      argb.recycle();
      maskMat.release();
      for (Mat channel : channels) {
        channel.release();
      }
    }

    // When inactive with no finished stroke, the Mat passed in comes back unchanged.
    return destMat;
  }

  @Override
  public Bitmap cropBitmap(Rect region) {
    return null;
  }

  @Override
  public void copyResult(Bitmap bitmap) {
    // Draw nothing
  }

  @Override
  public void drawOverlay(Canvas canvas, Matrix transform) {
    super.drawOverlay(canvas, transform);

    // The magnifier and dot appear only between ACTION_DOWN and ACTION_UP.
    if (drawing) {
      canvas.concat(transform);

      // The crop area around the last touch is computed in full-size resultMat coordinates.
      org.opencv.core.Rect region = FrameDrawer.cropRegion(resultMat, lastX, lastY);

      int size = FaceDataStore.getInstance().faceView.getWidth();

      Mat dst = new Mat();
      Imgproc.resize(resultMat, dst, new Size(
          resultMat.cols() / previewScale, resultMat.rows() / previewScale));

      Bitmap preview = Bitmap.createBitmap(dst.cols(), dst.rows(),
          Bitmap.Config.ARGB_8888);
      Utils.matToBitmap(dst, preview);
      dst.release();

      // Shrinks the crop area into preview coordinates; the compound assignment truncates to int,
      // so x 501 at 2.5 becomes 200.
      region.x /= previewScale;
      region.y /= previewScale;
      region.width /= previewScale;
      region.height /= previewScale;

      Canvas previewCanvas = new Canvas(preview);
      // The stroke path is already in preview coordinates, so it lines up with the downscaled
      // image.
      previewCanvas.drawPath(path, paint);

      Bitmap crop = Bitmap.createBitmap(preview, region.x, region.y, region.width, region.height);
      preview.recycle();

      // The crop is scaled to a square the width of faceView before being framed.
      Bitmap scaled = Bitmap.createScaledBitmap(crop, size, size, true);
      crop.recycle();

      Bitmap roundedBitmap = FrameDrawer.roundedFrame(scaled, context);

      FaceDataStore.getInstance().faceView.setImageBitmap(roundedBitmap);
      scaled.recycle();

      // The dot marks the brush radius at the finger, on the canvas already transformed above.
      FrameDrawer.drawDot(canvas, lastX, lastY, brushSize / 2);
    }
  }

  /**
   * Turns touch events into painted mask strokes, tracks the area they affect, and drives the
   * path, trail and magnifier views.
   */
  private class BrushTouchListener implements View.OnTouchListener {

    // For gradient draw
    private float lastTouchX;
    /**
     * Start of the next interpolated segment: set on ACTION_DOWN and moved only when interpolateTo
     * draws spots.
     */
    private float lastTouchY;

    // Draw only to this bitmap.
    Canvas canvas;

    // Bounds of the dirty rect. Reuse it to avoid allocations.
    private Rect usefulRect = new Rect();

    /**
     * size is used as the radius, so each spot is twice brushSize wide; every spot grows
     * usefulRect.
     */
    private void drawSpot(float x, float y, float size) {
      Timber.i("r=%s", size);
      Paint paint = new Paint();
      int[] colors = drawMode ? drawColors : eraseColors;
      if (!drawMode) {
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
      }
      paint.setShader(
          new RadialGradient(x, y, size, colors, null, Shader.TileMode.CLAMP));
      canvas.drawCircle(x, y, size, paint);

      usefulRect.union((int) (x - size), (int) (y - size), (int) (x + size),
          (int) (y + size));
    }

    @SuppressLint("ClickableViewAccessibility") @Override
    public boolean onTouch(View v, MotionEvent event) {
      if (mask == null) {
        return false;
      }
      // A new canvas is made on every event because processMat may have replaced the mask bitmap.
      canvas = new Canvas(mask);
      usefulRect.setEmpty();

      // Events are dropped until the stroke thread finishes painting and clears the lists.
      if (rendering) {
        return false;
      }

      switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
          if (event.getPointerCount() == 1) {
            strokeDone = false;
            lastX = (int) event.getX();
            lastY = (int) event.getY();
            drawing = true;
            lastTouchX = event.getX();
            lastTouchY = event.getY();

            // mode 0 paints and any other value erases.
            drawMode = (mode == 0);

            // Shows the magnifier that drawOverlay fills while the finger is down.
            FaceDataStore.getInstance().faceView.setVisibility(View.VISIBLE);
            path.reset();
            trailView.path.reset();
            trailView.setVisibility(View.VISIBLE);

            trailView.setTrailWidth(brushSize);
            // The path is kept in preview coordinates, hence the previewScale division. The trail
            // instead follows the face centre point.
            path.moveTo(event.getX() / previewScale,
                event.getY() / previewScale);
            trailView.path.moveTo(
                FaceDataStore.getInstance().centerPoint.x,
                FaceDataStore.getInstance().centerPoint.y);
          }
          break;
        case MotionEvent.ACTION_MOVE:
          if (event.getPointerCount() == 1) {
            strokeDone = false;
            drawing = true;

            lastX = (int) event.getX();
            lastY = (int) event.getY();

            int historySize = event.getHistorySize();
            // The batched points go in before the latest one, so points holds the stroke in the
            // order it was drawn.
            for (int i = 0; i < historySize; i++) {
              points.add(new PointF(event.getHistoricalX(i), event.getHistoricalY(i)));
            }
            points.add(new PointF(event.getX(), event.getY()));

            path.lineTo(event.getX() / previewScale,
                event.getY() / previewScale);
            trailView.path.lineTo(
                FaceDataStore.getInstance().centerPoint.x,
                FaceDataStore.getInstance().centerPoint.y);
          }
          break;
        case MotionEvent.ACTION_UP:
          if (event.getPointerCount() == 1) {
            // Fades the trail out over 300 ms.
            ViewAnimations.fadeOutWithDuration(trailView, 300);
            drawing = false;

            // The points are painted in stroke order. The main thread then sets strokeDone and
            // requests a full redraw, and the lists are cleared afterwards. rendering is set before
            // the thread starts, so a stroke begun meanwhile cannot touch the lists.
            rendering = true;
            new Thread(() -> {
              for (int i = 0; i < historyPoints.size(); i++) {
                interpolateTo(historyPoints.get(i).x,
                    historyPoints.get(i).y, brushSize);
              }

              for (int i = 0; i < points.size(); i++) {
                interpolateTo(points.get(i).x, points.get(i).y,
                    brushSize);
              }

              new Handler(context.getMainLooper()).post(() -> {
                strokeDone = true;
                notifyRegion(null);
              });

              points.clear();
              historyPoints.clear();

              rendering = false;
            }).start();

            // Hides the magnifier as soon as the finger lifts, before painting finishes.
            FaceDataStore.getInstance().faceView.setVisibility(View.INVISIBLE);
          }
          break;
      }

      // The area within brushSize of this event is always added. With a brushSize of 0 or less the
      // rect stays empty and the event is not consumed.
      unionBounds(event.getX(), event.getY(), brushSize);

      if (usefulRect.isEmpty()) {
        return false;
      } else {
        // dirtyRect accumulates every touched area, and getBounds reports it.
        dirtyRect.union(usefulRect);
        notifyRegion(usefulRect);
        trailView.invalidate();
        return true;
      }
    }

    private void unionBounds(float x, float y, float brushSize) {
      usefulRect.union((int) (x - brushSize), (int) (y - brushSize),
          (int) (x + brushSize), (int) (y + brushSize));
    }

    // Draws spots along the line from the last touch point, spaced by half the brush size.
    private void interpolateTo(float x, float y, float brushSize) {
      // Example: from (0,0) to (30,40) with brushSize 20, spacing is 10 and dist is 50, so 5 spots
      // land at (6,8), (12,16) and so on up to (30,40). A move of 10 or less draws nothing and
      // leaves the start unchanged, so short moves accumulate.
      float spacing = brushSize / 2;

      float diffX = x - lastTouchX;
      float diffY = y - lastTouchY;
      float dist = (float) Math.hypot(diffX, diffY);

      if (dist > spacing) {
        int num = (int) (dist / spacing);

        for (int i = 1; i <= num; i++) {
          float currX = lastTouchX + (diffX * i / num);
          float currY = lastTouchY + (diffY * i / num);

          drawSpot(currX, currY, brushSize);
        }

        lastTouchX = x;
        lastTouchY = y;
      }
    }
  }
}
