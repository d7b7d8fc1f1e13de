/*
 * Plugs a native smoothing filter into the OpenCV tool flow: processMat runs
 * JniTools.smoothFilterNew on dest in place and returns dest, ignoring src and region, while the
 * Bitmap path and other hooks do nothing.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.selfie.fix.engine.JniTools.JniTools;

import org.opencv.core.Mat;

public class SmoothFilter extends OpenCvImageTool {

    @Override
    public Mat processMat(Mat src, Mat dest, org.opencv.core.Rect region) {
        JniTools.smoothFilterNew(dest.getNativeObjAddr());
        return dest;
    }

    @Override
    public Bitmap process(Bitmap dest) {
        return dest;
    }

    @Override
    public void setFlag(boolean isDown) {

    }

    @Override
    public Rect getBounds() {
        return null;
    }

    @Override
    public void reset() {

    }
}
