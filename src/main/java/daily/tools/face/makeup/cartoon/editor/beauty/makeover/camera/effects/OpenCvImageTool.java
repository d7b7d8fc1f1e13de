/*
 * Base for effects that run on OpenCV matrices. setSource turns a bitmap into a three-channel
 * sourceMat and starts resultMat as its copy. processRegion clamps a rectangle to the image, hands
 * sourceMat and the previous resultMat to the subclass's processMat, keeps what it returns, and
 * writes it into a bitmap. copyResult reloads resultMat from a bitmap, cropBitmap exports it once
 * per pending flag, and release frees both matrices, after which processRegion throws until
 * setSource runs again.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.security.InvalidParameterException;

import timber.log.Timber;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.imgproc.Imgproc;

/**
 * This class is a parent to effects that use OpenCV library.
 */
public abstract class OpenCvImageTool extends ImageTool {

    /**
     * Native matrices, three-channel RGB after setSource; release frees them.
     */
    protected Mat sourceMat = null, resultMat = null;

    protected Bitmap sourceBitmap = null;

    @Override
    public Bitmap processRegion(Bitmap destination, Rect rect) {
        if (!destination.isMutable()) {
            throw new InvalidParameterException("Destination bitmap must be mutable.");
        }

        if (sourceMat == null) {
            throw new IllegalStateException("Tool not initialized");
        }

        // Clamps the rectangle to the matrix. For example, (-10, 5, 300, 900) on a 200-column,
        // 800-row image becomes left 0, top 5, right 200, bottom 800.
        int left = Math.max(rect.left, 0);
        int top = Math.max(rect.top, 0);
        int right = Math.min(rect.right, sourceMat.cols());
        int bottom = Math.min(rect.bottom, sourceMat.rows());

        org.opencv.core.Rect region = new org.opencv.core.Rect(new Point(left, top), new Point(right, bottom));

        // Whatever processMat returns becomes resultMat for the next call and for cropBitmap.
        resultMat = processMat(sourceMat, resultMat, region);
        try {

            if (destination.isMutable() && resultMat != null) {
                if (destination.getWidth() != resultMat.width() || destination.getHeight() != resultMat.height()) {
                    // A size mismatch swaps in a new scaled bitmap, so callers must use the
                    // returned bitmap rather than the one passed in.
                    destination = Bitmap.createScaledBitmap(destination, resultMat.width(), resultMat.height(), false);
                }
                Utils.matToBitmap(resultMat, destination);
            }

        } catch (Exception e) {
            // A conversion failure is only logged, and the destination is returned without the new
            // result.
            Timber.e(e);
        }
        return destination;
    }

    /**
     * This method processes the OpenCV Matrix.
     *
     * @param source      matrix of the source image.
     * @param destination previous result matrix.
     * @param region      area to process.
     * @return result matrix.
     * @see #resultMat
     */
    public abstract Mat processMat(Mat source, Mat destination, org.opencv.core.Rect region);

    @Override
    public void setSource(Bitmap source) throws OutOfMemoryError {
        if (source == null) {
            return;
        }

        // Only a reference is kept, and it is set before conversion. A failed conversion therefore
        // leaves the new bitmap here but the old matrices in place.
        sourceBitmap = source;

        int width = sourceBitmap.getWidth();
        int height = sourceBitmap.getHeight();
        Mat mat = new Mat(height, width, CvType.CV_8UC4);
        try {
            Utils.bitmapToMat(sourceBitmap, mat, false);
        } catch (RuntimeException e) {
            Timber.e(e);
            mat.release();
            return;
        }

        sourceMat = new Mat();
        // drop the alpha channel
        Imgproc.cvtColor(mat, sourceMat, Imgproc.COLOR_RGBA2RGB);
        mat.release();

        // resultMat starts as a copy so the first processRegion has a previous result to work
        // from.
        resultMat = sourceMat.clone();
    }

    @Override
    public void copyResult(Bitmap destination) {
        // Refills resultMat with four channels from the bitmap, so setSource must have created
        // resultMat first.
        Utils.bitmapToMat(destination, resultMat, false);
        // back to three channels, as setSource leaves it
        Imgproc.cvtColor(resultMat, resultMat, Imgproc.COLOR_RGBA2RGB);
    }

    @Override
    public Bitmap cropBitmap(Rect rect) {
        Bitmap bitmap = null;

        try {
            // Runs only while pending is set and clears it at once, so a second call returns null.
            // A null resultMat also returns null and still clears the flag.
            if (pending) {
                pending = false;
                Bitmap.Config config = Bitmap.Config.ARGB_8888;
                if (resultMat == null) {
                    return bitmap;
                }

                if (rect == null) {
                    bitmap = Bitmap.createBitmap(resultMat.cols(), resultMat.rows(), config);
                    if (bitmap != null) {
                        Utils.matToBitmap(resultMat, bitmap);
                    }

                } else {
                    Mat crop = resultMat.submat(new org.opencv.core.Rect(rect.left, rect.top, rect.width(), rect.height()));

                    bitmap = Bitmap.createBitmap(crop.cols(), crop.rows(), config);
                    if (bitmap != null) {
                        Utils.matToBitmap(crop, bitmap);
                    }
                }
            }
        } catch (OutOfMemoryError | NullPointerException e) {
            Timber.e(e);
            System.gc();
            // Memory failures and nulls reach the caller as an IllegalStateException.
            throw new IllegalStateException("Cannot save image, not enough memory.");
        }

        return bitmap;
    }

    @Override
    public void release() {
        super.release();
        Timber.i("Recycle");

        if (sourceMat != null) {
            sourceMat.release();
            sourceMat = null;
        }

        if (resultMat != null) {
            resultMat.release();
            resultMat = null;
        }

        sourceBitmap = null;
    }

    @Override
    public void setFlag(boolean flag) {
        // overridden not to use
    }

    @Override
    public void setStrength(int strength) {
        // overridden not to use
    }
}
