/*
 * Stands in for a BeautyTool type that has no image processing: process, processMat and getBounds
 * all return null, reset does nothing, and hasCustomTouch reports true.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effect.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.BeautyTool;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.OpenCvImageTool;

import org.opencv.core.Mat;

public class NoOpTool extends OpenCvImageTool {

  public NoOpTool(Context context, BeautyTool toolType) {
    this.toolType = toolType;
  }

  @Override public void reset() {

  }

  @Override
  public boolean hasCustomTouch() {
    return true;
  }

  @Override
  public Bitmap process(Bitmap destination) {
    return null;
  }

  @Override
  public Mat processMat(Mat sourceMat, Mat destMat, org.opencv.core.Rect region) {
    return null;
  }

  @Override
  public Rect getBounds() {
    return null;
  }
}
