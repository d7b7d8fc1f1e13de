/*
 * Warps the image with a drag: the region around the touch-down point is pushed toward where the
 * finger moved. The touch handler records the down point and tracks the current point while
 * dragging. On release it arms warpPending, and the next processMat calls the native reshape once
 * on destMat. While a drag is active, drawOverlay shows a magnified crop around the start point in
 * the face view and draws a circle of the brush radius at the finger. setStrength and
 * onProgressChanged set the radius from the brush panel's diameter.
 */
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
import android.view.View;

import com.selfie.fix.engine.JniTools.JniTools;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.FaceDataStore;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.BeautyTool;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.OpenCvImageTool;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.face.overlay.FrameDrawer;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.BrushSizePanel;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.imageview.TouchImageView;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.listener.StateListener;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.ErrorLogger;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class ReshapeTool extends OpenCvImageTool implements StateListener {

    /**
     * Brush panel that supplies the diameter for the radius and draws the size preview circle.
     */
    BrushSizePanel controller;
    private View.OnTouchListener touchListener;
    /**
     * downX and downY are the warp centre. curX and curY are the latest drag position, and the
     * displacement is measured between the two.
     */
    private int downX;
    private int downY;
    private int curX;
    private int curY;
    private int radius;

    /**
     * Set only on a single-pointer release. processMat clears it after one warp, and a new
     * touch-down or move also clears it.
     */
    private boolean warpPending;
    /**
     * While true, drawOverlay refreshes the magnifier and the circle. It is true from down through
     * move and false after release.
     */
    private boolean drawing;

    /**
     * Centre of the magnifier crop, fixed at touch-down for the whole gesture.
     */
    private int startX;
    private int startY;
    /**
     * The first radius change does not draw the size circle on the panel. Later changes do.
     */
    private boolean firstChange;
    Context context;

    public ReshapeTool(Context context, BrushSizePanel controller,
                       TouchImageView touchImageView) {
        this.context = context;
        downX = 0;
        downY = 0;
        curX = 0;
        curY = 0;
        // processMat warps only when the radius is positive. The value is replaced from
        // controller.getRadius below.
        radius = -1;
        warpPending = false;
        drawing = true;
        startX = 0;
        startY = 0;
        firstChange = true;

        paused = true;
        this.toolType = BeautyTool.RESHAPE;
        enabled = true;
        touchListener = new TouchHandler();
        this.controller = controller;
        // The radius starts from the panel's current value, replacing the -1 set above.
        radius = (int) controller.getRadius();
        setListener(this);
        offset = 0.6f;
    }

    @Override
    public void onTrackingStarted() {
    }

    @Override
    public void onTrackingStopped() {
    }

    @Override
    public View.OnTouchListener getTouchListener() {
        return touchListener;
    }

    @Override
    public Bitmap process(Bitmap src) {
        // The bitmap is returned unchanged. The warp is done only in processMat.
        return src;
    }

    @Override
    public Mat processMat(Mat srcMat, Mat destMat, org.opencv.core.Rect region) {
        // Runs once per release. Only ACTION_UP sets warpPending and this block clears it, so later
        // renders return destMat unchanged. The warp is written into destMat in place.
        if (radius > 0 && warpPending && destMat != null) {
            int dx = curX - downX;
            int dy = curY - downY;
            double len = Math.sqrt(dx * dx + dy * dy);
            // Displacement follows the drag direction, capped at a fifth of the radius.
            double r = Math.min(len / 30.0, radius / 5);
            // Example: radius 100 and a drag of (60, 80) give len 100 and r = min(3.33, 20) =
            // 3.33. The offsets are (int)(0.6 × 3.33) = 1 and (int)(0.8 × 3.33) = 2. Because
            // radius/5 is integer division, a radius of 12 caps r at 2. A zero-length drag makes
            // dx/len NaN, which casts to offset 0.
            JniTools.reshapeTool(destMat.getNativeObjAddr(), radius,
                    (int) (dx / len * r), (int) (dy / len * r), downX,
                    downY);
            warpPending = false;
        }
        return destMat;
    }

    @Override
    public void setStrength(int strength) {
        // The radius is a percentage of the panel diameter. For example, strength 50 and diameter
        // 200 give 100, and the panel circle is drawn at 100/1.5 = 66.
        radius = (int) (strength *
                (controller.getDiameter() / 100.0f));
        if (!firstChange)
            controller.drawCircle((int) (radius / 1.5f));
        firstChange = false;
    }

    @Override
    public void drawOverlay(Canvas canvas, Matrix imageMatrix) {
        super.drawOverlay(canvas, imageMatrix);
        if (drawing) {
            // The circle below is drawn in the coordinate space that imageMatrix maps onto the
            // canvas.
            canvas.concat(imageMatrix);
            // Magnified crop around the touch start point, shown in the face view.
            org.opencv.core.Rect cropRegion = FrameDrawer.cropRegion(resultMat, startX, startY);
            Mat previewMat = resultMat.submat(cropRegion);
            int viewSize = FaceDataStore.getInstance().faceView.getWidth();
            // previewMat is scaled to a square as wide as the face view, so the crop appears
            // magnified.
            Imgproc.resize(previewMat, previewMat, new Size(viewSize, viewSize));
            try {
                Bitmap bitmap = Bitmap.createBitmap(previewMat.cols(), previewMat.rows(), Bitmap.Config.ARGB_8888);
                Utils.matToBitmap(previewMat, bitmap);
                previewMat.release();
                Bitmap framed = FrameDrawer.roundedFrame(bitmap, context);
                FaceDataStore.getInstance().faceView.setImageBitmap(framed);
                // The intermediate bitmap is recycled once roundedFrame has produced the framed
                // bitmap, which is the one the face view keeps.
                bitmap.recycle();
            } catch (OutOfMemoryError error) {
                ErrorLogger.error(error);
                return;
            }

            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setAlpha(100);
            paint.setStrokeWidth(5);
            // No circle is drawn while either coordinate is 0, which includes the state before any
            // touch.
            if (curX != 0 && curY != 0) {
                canvas.drawCircle(curX, curY, radius, paint);
            }
        }
    }

    @Override
    public void onProgressChanged(int progress, boolean changedByUser) {
        // Uses the same percentage-of-diameter formula as setStrength, but here the panel circle
        // is drawn at the full radius.
        radius = (int) (progress *
                (controller.getDiameter() / 100.0f));

        if (!firstChange)
            controller.drawCircle(radius);
        firstChange = false;
    }

    @Override
    public Rect getBounds() {
        return null;
    }

    @Override
    public void reset() {
    }

    private class TouchHandler implements View.OnTouchListener {

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // ACTION_MASK strips the pointer-index bits, so a down, up or move is recognised
            // whichever pointer caused it.
            int action = event.getAction();
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // Only single-finger gestures are handled. Multi-touch events skip every
                    // branch and return false.
                    if (event.getPointerCount() == 1) {
                        warpPending = false;
                        drawing = true;
                        downX = (int) event.getX();
                        downY = (int) event.getY();
                        curX = (int) event.getX();
                        curY = (int) event.getY();

                        startX = (int) event.getX();
                        startY = (int) event.getY();
                        // The magnifier view is shown for the gesture and hidden again on release.
                        FaceDataStore.getInstance().faceView.setVisibility(View.VISIBLE);
                        notifyRegion(null);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // The warp goes from the down point to the last ACTION_MOVE position, because
                    // curX and curY are not updated here. It is armed through warpPending and
                    // pending for the next processMat.
                    if (event.getPointerCount() == 1) {
                        drawing = false;
                        warpPending = true;
                        pending = true;
                        FaceDataStore.getInstance().faceView.setVisibility(View.INVISIBLE);
                        notifyRegion(null);
                        return true;
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Clears warpPending so that no warp is applied mid-drag. Only the current
                    // point moves, while the down point stays fixed.
                    if (event.getPointerCount() == 1) {
                        drawing = true;
                        warpPending = false;
                        curX = (int) event.getX(0);
                        curY = (int) event.getY(0);
                        notifyRegion(null);
                        return true;
                    }
                    break;
            }
            // ACTION_DOWN and unhandled events return false from onTouch, so the view may still
            // handle them itself.
            return false;
        }
    }
}
