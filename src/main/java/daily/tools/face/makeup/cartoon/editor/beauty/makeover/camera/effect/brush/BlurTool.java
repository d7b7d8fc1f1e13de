package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effect.brush;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.selfie.fix.engine.JniTools.JniTools;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.BeautyTool;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.OpenCvImageTool;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.BrushSizePanel;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.listener.StateListener;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.ErrorLogger;

import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * Outputs a spot blurred version of the input. User puts a visible circle on
 * the image, indicating the region to change. (Design for spot focus blurring.)
 *
 */
public class BlurTool extends OpenCvImageTool implements StateListener {

    // users can move the center point and change the size
    public static int MAX_PROGRESS = 30;

    private int touchMode = 0;
    // which touch mode
    // 0: none
    // 1: dragging the center point
    // 2: using multiple fingers to change the radius

    private int pointerCount = 0;
    // # of touch points

    private int imageSize;
    //size of image

    private float centerX = 0;
    private float centerY = 0;
    //center of blur spot

    private float sizeScale = 0;
    private float blurStrength = 0;
    //used for normalizing the radius
    //blurStrength - normalized slider value

    private boolean needsBlur = true;

    private Mat blurredMat; //blurred copy of the source

    private ScaleGestureDetector scaleDetector;

    private View.OnTouchListener touchListener;

    private boolean ignoreSlider = true;

    /**
     * Outputs a spot blurred version of the input.
     * User puts a visible circle on the image,
     * indicating the region to change.
     *
     */
    public BlurTool(Context context, BrushSizePanel brushSizePanel) {
        toolType = BeautyTool.BLUR;
        dirty = true;
        touchListener = new DragTouchListener();
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());

        sizeScale = 0.5F;
        blurStrength = brushSizePanel.getRadius() / brushSizePanel.getDiameter();
        setListener(this);

        offset = 0.3f;
    }

    @Override
    public void setFlag(boolean dirtied) {
        //not used
    }

    @Override
    public void onTrackingStarted() {
    }

    @Override
    public void onTrackingStopped() {
        needsBlur = true;
        notifyRegion(null);
    }

    @Override
    public void reset() {

    }

    @Override
    public View.OnTouchListener getTouchListener() {
        return touchListener;
    }

    @Override
    public void setStrength(int progress) {
        if (!ignoreSlider) {
            // For example, progress 30 gives 0.3. needsBlur is not set here, so the new strength
            // takes effect at the next finger release or hide.
            blurStrength = progress / 100.0F;
            notifyRegion(null);
        }

        ignoreSlider = false;
    }

    @Override
    public void setSource(Bitmap bitmap) throws OutOfMemoryError {
        super.setSource(bitmap);

        // The spot starts at the image centre.
        imageSize = Math.max(sourceMat.height(), sourceMat.width());
        centerX = (float) (this.sourceMat.size().width / 2.0);
        centerY = (float) (this.sourceMat.size().height / 2.0);

        //the blurred image
        blurredMat = new Mat();
        // Computed once per source and passed to blurFilter on every pass.
        Imgproc.blur(sourceMat, blurredMat, new Size(15, 15));
    }

    @Override
    public Bitmap process(Bitmap input) {
        return input;
    }

    /**
     * The native filter runs only while needsBlur is set, which happens on finger release and
     * onTrackingStopped. Otherwise result is returned unchanged.
     */
    @Override
    public org.opencv.core.Mat processMat(Mat image, Mat result, org.opencv.core.Rect bounds) {
        try {
            if (needsBlur) {

                float innerRadius = sizeScale * imageSize / 2.0F;
                // For example, imageSize 2000, sizeScale 0.5 and blurStrength 0.3 give innerRadius
                // 500 and outerRadius 800.
                float outerRadius = innerRadius + blurStrength * imageSize / 2.0F;
                JniTools.blurFilter(image.getNativeObjAddr(), result.getNativeObjAddr(), blurredMat.getNativeObjAddr(), centerX, centerY, innerRadius, outerRadius);

                needsBlur = false;
            }

        } catch (NullPointerException e) {
            ErrorLogger.log(e);
        }
        return result;
    }


    @Override
    public void drawOverlay(Canvas canvas, Matrix imageMatrix) {
        super.drawOverlay(canvas, imageMatrix);
        canvas.concat(imageMatrix);
        Paint paint = new Paint();

        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5f);

        // Only innerRadius is shown. The band out to outerRadius has no outline.
        float radius = sizeScale * imageSize / 2;
        canvas.drawCircle(centerX, centerY, radius, paint);


        try {
            canvas.save();
            canvas.restore();
        }catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void onProgressChanged(int progress, boolean fromUser) {
        // Unlike setStrength, this is not gated by ignoreSlider.
        ErrorLogger.log("seekBar progress_log3: %s", progress);
        blurStrength = progress / 100.0F;
        notifyRegion(null);
    }

    @Override
    public Rect getBounds() {
        return null;
    }

    private class DragTouchListener implements View.OnTouchListener {
        private float lastX = 0;
        private float lastY = 0;

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Fed every event before the switch so the detector tracks pointer changes.
            scaleDetector.onTouchEvent(event);

            int eventAction = event.getAction();
            switch (eventAction & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getX();
                    lastY = event.getY();
                    touchMode = 1;
                    pointerCount = 1;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    touchMode = 2;
                    pointerCount = 2;
                    break;
                case MotionEvent.ACTION_MOVE:
                    pointerCount = event.getPointerCount();
                    if (touchMode == 1) {
                        // one finger -> drag

                        // update the coordinates
                        centerX += (event.getX() - lastX);
                        centerY += (event.getY() - lastY);

                        // Constrain the coordinates to be within the image bounds
                        if (sourceMat != null) {
                            // Keeps the centre within the image width and height.
                            centerX = Math.min((float) sourceMat.size().width, Math.max(centerX, 0));
                            centerY = Math.min((float) sourceMat.size().height, Math.max(centerY, 0));
                        }

                        lastX = event.getX();
                        lastY = event.getY();
                    }
                    break;
                // touchMode 2 survives lifting one finger, so the remaining finger cannot drag
                // until the next ACTION_DOWN.
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    pointerCount = 0;
                    if (touchMode == 1) {
                        touchMode = 0;
                    }
                    needsBlur = true;
                    break;
                default:
                    // ignoring anything that is not handled
                    break;
            }
            // Redraws on every event. Returning true keeps the gesture's later events coming.
            notifyRegion(null);
            return true;
        }
    }

    private class ScaleListener
            extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Scaling requires the two-pointer count set by ACTION_POINTER_DOWN or ACTION_MOVE.
            if (pointerCount != 2) {
                return false;
            }
            touchMode = 2;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // scale-drag cannot be interleaved within a single touch
            if (pointerCount != 2) {
                return false;
            }
            if (touchMode != 2) {
                return false;
            }

            // The change is multiplicative, for example 0.5 × 1.2 = 0.6. At 1.0 the inner radius
            // is imageSize / 2.
            sizeScale *= detector.getScaleFactor();

            //Don't let the object get too small or too large.
            sizeScale = Math.max(0.05f, Math.min(1.0f, sizeScale));

            return true;
        }
    }

}
