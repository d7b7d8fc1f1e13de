/*
 * Recolors lips across the whole image through the native engine, with a lip color style picked by
 * index. Callbacks store the style index, the strength and the smoothing flag. Once setSource has
 * marked the tool ready, each callback calls notifyRegion(null) to ask for a full reprocess.
 * processMat copies the source and runs applyLipColor on the copy, using either the engine's own
 * landmarks or a FaceShape filled by setLandmarks, chosen by setTrackingEnabled. process copies
 * resultMat into a caller's bitmap. While the processing flag is set, callbacks skip their redraw
 * request, and onIntValue also drops the new index.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effect.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.FaceDataStore;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.SelfixApp;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.BeautyTool;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.OpenCvImageTool;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.face.tracking.FaceCallback;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.face.tracking.FloatCallback;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.face.tracking.IntCallback;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.BrushSizePanel;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.BitmapHelper;

import java.security.InvalidParameterException;

import org.opencv.android.Utils;
import org.opencv.core.Mat;

public class LipColorTool extends OpenCvImageTool
    implements FaceCallback, FloatCallback, IntCallback {

  /**
   * Stays -1 until onIntValue runs; each processMat turns it into style bytes with
   * BitmapHelper.getStyleBytes.
   */
  public int styleIndex = -1;
  private float strength = 0.5f;
  /**
   * Nothing in this class changes the opacity, so every engine call gets 0.3.
   */
  private float opacity = 0.3f;
  private boolean smoothEnabled = false;

  private boolean ready = false;
  /**
   * Set by requestRefresh and cleared by onIntValue and setSource; while it is true, processMat
   * returns an unedited copy of the source.
   */
  private boolean pendingReload = false;
  private boolean processing = false;
  /**
   * Picks which applyLipColor overload processMat calls: the one that takes the FaceShape array,
   * or the one without it.
   */
  private boolean useDetector = false;

  /**
   * Created in setSource; setLandmarks returns early until then, so it is never written while
   * null.
   */
  private com.selfix.FaceDetectEngine.FaceShape faceDetector;

  /**
   * Only reset touches this rect and it just empties it, so getBounds always reports an empty
   * area.
   */
  Rect dirtyRect = new Rect();

  public LipColorTool(Context context, BrushSizePanel brushSizePanel) {
    toolType = BeautyTool.LIP_COLOR;
    reset();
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

    // Clearing the flag lets the next processMat apply the newly chosen style instead of passing
    // the source through.
    pendingReload = false;

    notifyRegion(null);
  }

  @Override
  public void setSource(final Bitmap bitmap)
      throws OutOfMemoryError {
    super.setSource(bitmap);
    ready = true;
    pendingReload = false;

    // Each new source gets a fresh FaceShape, so landmarks copied for an earlier image do not
    // carry over.
    faceDetector = new com.selfix.FaceDetectEngine.FaceShape();
    faceDetector.init();
  }

  public void setSmoothEnabled(boolean smoothEnabled) {
    this.smoothEnabled = smoothEnabled;

    if (processing) {
      return;
    }
    if (!ready) {
      return;
    }
    notifyRegion(null);
  }

  @Override
  public Rect getBounds() {
    return dirtyRect;
  }

  @Override
  public void reset() {
    dirtyRect.setEmpty();
  }

  public void requestRefresh() {
    if (processing) {
      return;
    }
    if (!ready) {
      return;
    }
    pendingReload = true;
    notifyRegion(null);
  }

  @Override
  public void setTrackingEnabled(boolean trackingEnabled) {
    this.useDetector = trackingEnabled;
  }

  @Override
  public FaceDataStore.LandmarkType getLandmarkType() {
    return FaceDataStore.LandmarkType.LAND_LIP;
  }

  @Override
  public void setLandmarks(PointF[] contours) {
    if (processing) {
      return;
    }
    if (!ready) {
      return;
    }

    // Copies exactly the first 68 points, so contours must hold at least 68 entries or an
    // ArrayIndexOutOfBoundsException is thrown.
    for (int i = 0; i < 68; i++) {
      faceDetector.landmarks.points[i].x = contours[i].x;
      faceDetector.landmarks.points[i].y = contours[i].y;
    }
    notifyRegion(null);
  }

  @Override
  public void onFloatValue(float floatValue) {
    // Unlike the style index, strength is stored even during processing and is used by the next
    // run.
    strength = floatValue;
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
    if (destination.getWidth() != sourceBitmap.getWidth() ||
        destination.getHeight() != sourceBitmap.getHeight() ||
        !destination.getConfig().equals(sourceBitmap.getConfig())) {
      throw new InvalidParameterException("Destination bitmap must have same size and type as source bitmap.");
    }

    if (sourceBitmap == null) {
      throw new IllegalStateException("Tool not initialized");
    }

    // Utils.matToBitmap needs equal sizes, so on a mismatch the bitmap is replaced by a scaled
    // copy, and the caller gets back a different object from the one passed in.
    if (destination.getWidth() != resultMat.cols() || destination.getHeight() != resultMat.rows()) {
      destination =
          Bitmap.createScaledBitmap(destination, resultMat.cols(), resultMat.rows(), false);
    }

    Utils.matToBitmap(resultMat, destination);

    return destination;
  }

  @Override
  public Mat processMat(Mat sourceMat, Mat destMat, org.opencv.core.Rect region) {
    if (!ready) {
      return destMat;
    }

    byte[] styleBytes = BitmapHelper.getStyleBytes(styleIndex);

    // Frees the native memory of the previous result, then starts again from a fresh clone, so
    // effects never stack across calls.
    if (destMat != null) {
      destMat.release();
    }
    destMat = sourceMat.clone();

    // Without loaded face data, or while a run is in progress or a reload is pending, the caller
    // gets the plain source copy.
    if (FaceDataStore.getInstance().isLoaded()) {
      if (!processing) {
        processing = true;
        if (!destMat.empty()) {
          if (!pendingReload) {
            if (!useDetector) {
              SelfixApp.getEngine().applyLipColor(destMat.getNativeObjAddr(),
                  styleBytes, opacity, strength, smoothEnabled);
            } else {
              // This overload takes the single tracked FaceShape in an array, with a count of 1.
              SelfixApp.getEngine().applyLipColor(destMat.getNativeObjAddr(),
                  styleBytes, opacity, strength, smoothEnabled,
                  new com.selfix.FaceDetectEngine.FaceShape[] { faceDetector }, 1);
            }
          }
        }

        processing = false;
      }
    }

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
}
