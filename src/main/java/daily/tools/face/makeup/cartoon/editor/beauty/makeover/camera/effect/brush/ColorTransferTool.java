package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effect.brush;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.selfie.fix.engine.FilterEngine.TransferEngine;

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

/**
 * Lets the user place a source circle and a target circle on the image and calls
 * TransferEngine.transfer with both centres and the shared radius. Positions are in image
 * coordinates, and -1 means not yet placed.
 */
public class ColorTransferTool extends OpenCvImageTool implements StateListener {
    public static int MAX_PROGRESS = 30;
    /**
     * Touch listener
     */
    private View.OnTouchListener touchListener;
    private TransferEngine engine;
    private byte[] sourceBytes; // the source pixels in bytes
    private byte[] resultBytes; // the result pixels in bytes
    /**
     * Target coordinates (selected or last updated)
     */
    private int targetX = -1;
    private int targetY = -1;
    /**
     * Source coordinates (selected or last updated)
     */
    private int sourceX = -1;
    private int sourceY = -1;
    private int radius = 0;
    private int lastTouchX = 0;
    private int lastTouchY = 0;
    private boolean needsUpdate = false;
    private boolean commitPending = false;
    private boolean defaultPosition = true;
    private boolean dragging = false;
    private boolean firstDraw = true;
    private int baseRadius = 0;
    private PickMode pickMode;
    private boolean ignoreNextProgress = true;
    private boolean applied = false;

    // Bounds of the active image area (used to limit touch to valid image region)
    private Rect bounds;
    private TouchImageView imageView; // Reference to the ImageView being manipulated
    private Context context;

    /**
     * Human face-specific effect tool.
     *
     * @param context     the Android application context
     */
    public ColorTransferTool(Context context, BeautyTool toolType,
                             BrushSizePanel brushSizePanel, TouchImageView imageView) {

        this.context = context;

        this.imageView = imageView; // Set reference to the TouchImageView

        this.toolType = toolType;
        dirty = true;

        //init the image adjustment implementation
        touchListener = new TransferTouchListener();

        engine = new TransferEngine();
        engine.init();

        offset = 0.3f;
        setListener(this);
    }

    @Override
    public View.OnTouchListener getTouchListener() {
        return touchListener;
    }

    /**
     * The target is cleared only after the user has moved away from the default placement, but a
     * rerun is requested either way.
     */
    public void resetTarget() {
        if (!defaultPosition) {
            targetX = targetY = -1;
        }
        needsUpdate = true;
    }

    /**
     * Reloads sourceBytes from the untouched sourceMat and re-seeds the engine. Clearing
     * commitPending stops the next processMat from committing the discarded edit.
     */
    public void restoreOriginal() {
        defaultPosition = true;
        needsUpdate = true;
        commitPending = false;
        applied = false;
        sourceMat.get(0, 0, sourceBytes);
        engine.setSource(sourceBytes, this.sourceMat.cols(), this.sourceMat.rows());
        notifyRegion(null);
    }

    /**
     * The next processMat copies resultBytes into sourceBytes and re-seeds the engine, so later
     * transfers start from the edited image.
     */
    public void applyEdit() {
        defaultPosition = true;
        needsUpdate = true;
        commitPending = true;
        applied = true;
        notifyRegion(null);
        ErrorLogger.log("Apply button clicked");
    }

    public void redrawPreview() {
        needsUpdate = defaultPosition; // If not in default position, we don't want to redraw the preview
        notifyRegion(null);
    }

    @Override
    public void onTrackingStarted() {
    }

    @Override
    public void onTrackingStopped() {
        needsUpdate = true;
        notifyRegion(null);
    }

    @Override
    public void setSource(Bitmap bitmap) throws OutOfMemoryError {
        super.setSource(bitmap);
        pickMode = PickMode.NONE;
        if (resultMat != null) {
            // The radius scales with the image, for example min(cols, rows) = 1000 gives
            // 1000 * 40 / 2000 = 20. Integer division makes anything under 500 round below 10.
            baseRadius = Math.min(resultMat.cols(), resultMat.rows()) * 40 / 2000;
        }
        // The floor of 10 also applies when resultMat is null and the line above is skipped.
        baseRadius = Math.max(10, baseRadius);
        radius = baseRadius;

        // Three bytes for each of cols() × rows() positions. resultBytes uses the same size,
        // because processMat copies sourceBytes.length bytes between them.
        sourceBytes = new byte[sourceMat.cols() * 3 * sourceMat.rows()];
        if(resultMat != null) {
            resultMat.get(0, 0, sourceBytes);
        }
        resultBytes = new byte[sourceMat.cols() * 3 * sourceMat.rows()];
        // The engine gets the buffer only after it has been filled from resultMat.
        engine.setSource(sourceBytes, this.sourceMat.cols(), this.sourceMat.rows());
        resetTarget();
    }

    @Override
    public Bitmap process(Bitmap bitmap) {
        return bitmap;
    }

    @Override
    public void copyResult(Bitmap result) {
        // Both buffers take the bitmap's content, so the next processMat restarts from it.
        Mat matResult = new Mat();
        Utils.bitmapToMat(result, matResult, false);
        Imgproc.cvtColor(matResult, matResult, Imgproc.COLOR_RGBA2RGB); // drop the alpha channel
        matResult.get(0, 0, this.sourceBytes);
        matResult.get(0, 0, resultBytes);
    }
    @Override
    public Mat processMat(Mat image, Mat result, org.opencv.core.Rect bounds) {
        try {
            // Lazy allocation for calls made before setSource. result is cloned from image when
            // absent so the bytes can be read out.
            if (sourceBytes == null) {
                // 还原原始图片
                sourceBytes = new byte[image.cols() * 3 * image.rows()];
                if (result == null) {
                    result = image.clone();
                }
                result.get(0, 0, sourceBytes);
            }
            if(resultBytes == null) {
                resultBytes = new byte[image.cols() * 3 * image.rows()];
            }
            // Restarting from the committed pixels keeps transfers from piling up across calls.
            System.arraycopy(sourceBytes, 0, resultBytes, 0, sourceBytes.length);
            if (needsUpdate) {
                // slow, only do when image/region changes.
                if (targetX != -1 && targetY != -1) {
                    //拖动圆心位置时候
                    engine.transfer(resultBytes, sourceX, sourceY, targetX, targetY, radius, true);
                    // Cleared only after a transfer has run, so a request made before a target
                    // exists stays pending.
                    needsUpdate = false;
                }
            }

            result.put(0,0, resultBytes);

            // This runs after result is written. The clone is needed because resultBytes is
            // overwritten from sourceBytes on every call.
            if (commitPending) {
                sourceBytes = resultBytes.clone();
                engine.setSource(sourceBytes, image.cols(), image.rows());
                commitPending = false;
            }
        } catch (OutOfMemoryError e) {
            ErrorLogger.log(e);
        }
        return result;
    }


    /**
     * The first call is always skipped because ignoreNextProgress starts true. Progress 30 gives
     * baseRadius, for example baseRadius 20 at progress 15 gives 10. The radius is capped at
     * sourceMat.cols() / 2. Clearing needsUpdate redraws only the circles, and the transfer waits for
     * the next release or reset.
     */
    @Override
    public void setStrength(int progress) {
        if (!ignoreNextProgress) {
            radius  = (int) (baseRadius * progress / 30.0f);
            if (sourceMat != null && radius >= sourceMat.cols() / 2) {
                radius = sourceMat.cols() / 2;
            }
            needsUpdate = false;
            notifyRegion(null);
        }
        ignoreNextProgress = false;
    }

    /**
     * Maps the canvas centre through the inverse of imageMatrix into image coordinates. The source
     * sits 100 px right of and below the target, clamped to cols() - 1 and rows() - 1.
     */
    public void computePoints(Canvas canvas, Matrix imageMatrix) {
        float[] center = {canvas.getWidth()/2, canvas.getHeight()/2};
        // Calculate the coordinates of the center point
        Matrix inverse = new Matrix();
        imageMatrix.invert(inverse);
        inverse.mapPoints(center);
        targetX = (int) center[0];
        targetY = (int) center[1];
        sourceX = targetX + 100;
        sourceY = targetY + 100;

        if(sourceX >= sourceMat.cols()) {
            sourceX = sourceMat.cols() -1;
        }
        if(sourceY >= sourceMat.rows()) {
            sourceY = sourceMat.rows() -1;
        }
        defaultPosition = true;
        needsUpdate = true;
    }
    @Override
    public void drawOverlay(Canvas canvas, Matrix imageMatrix) {
        super.drawOverlay(canvas, imageMatrix);

        // Placement is recomputed on the first draw and whenever the FaceDataStore visible flag is
        // false. While the flag is true, dragged positions are kept.
        if(!FaceDataStore.getInstance().visible || firstDraw) {
            computePoints(canvas, imageMatrix);
        }
        firstDraw = false;
        if (defaultPosition) {
            canvas.concat(imageMatrix);
            // Magnified preview while dragging: a crop around the last touch point is scaled to a
            // square as wide as faceView.
            if (dragging) {
                // Crop the image region around the last touch point
                org.opencv.core.Rect cropRect = FrameDrawer.cropRegion(resultMat, lastTouchX, lastTouchY);
                Mat cropped = resultMat.submat(cropRect);
                // Resize the cropped image to match the target size
                int targetSize = FaceDataStore.getInstance().faceView.getWidth();
                Imgproc.resize(cropped, cropped, new Size(targetSize, targetSize));
                // Convert the resulting Mat to a Bitmap
                Bitmap.Config config = Bitmap.Config.ARGB_8888;
                Bitmap bitmap = Bitmap.createBitmap(cropped.cols(), cropped.rows(), config);
                Utils.matToBitmap(cropped, bitmap);
                cropped.release();
                Bitmap roundedBitmap = FrameDrawer.roundedFrame(bitmap, context);

                if (roundedBitmap != null) {
                    FaceDataStore.getInstance().faceView.setImageBitmap(roundedBitmap);
                }
                // Recycle the intermediate Bitmap
                bitmap.recycle();
            }
            // Drawn after the concat, so circle coordinates are in image space.
            drawOverlay(canvas);

            try {
                canvas.save();
                canvas.restore();
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    }

    /**
     * The source circle is solid and the target circle is dashed. The dash effect is set only
     * after the source circle and the arrow are drawn, so only the target circle is dashed.
     */
    private void drawOverlay(Canvas canvas) {
        Paint paint = new Paint();

        // Draw source (highlight)
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3f);
        paint.setAntiAlias(true);
        canvas.drawCircle(sourceX, sourceY, radius, paint);

        // Draw arrow from source to target
        drawArrow(paint, canvas, sourceX, sourceY, targetX, targetY);
        paint.setPathEffect(new DashPathEffect(new float[]{4, 4}, 0));
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(targetX, targetY, radius, paint);
    }

    /**
     * Both ends are pulled in by radius along the connecting line, so the arrow spans the gap
     * between the circle edges. The head's two sides are widthArrow (baseRadius) long, each 45°
     * (startRad / 2 of 90°) off the reversed direction.
     */
    private void drawArrow(Paint paint, Canvas canvas, float sx, float sy, float dx, float dy) {
        // FILL makes the head solid. The shaft is a line, so style does not affect it.
        paint.setStyle(Paint.Style.FILL);
        float widthArrow = baseRadius;
        float startDegrees = 90f;

        double startRad = (float) (startDegrees * Math.PI / 180);
        double angle = (float)Math.atan2(dy - sy, dx - sx);
        sx += Math.cos(angle) * radius;
        sy += Math.sin(angle) * radius;
        dx -= Math.cos(angle) * radius;
        dy -= Math.sin(angle) * radius;

        canvas.drawLine(sx, sy, dx, dy, paint);
        Path arrow = new Path();
        arrow.setFillType(Path.FillType.EVEN_ODD);
        arrow.moveTo(dx,dy);
        arrow.lineTo((float)(dx - widthArrow * Math.cos (angle - startRad/2)),
                (float)(dy - widthArrow * Math.sin (angle - startRad/2)));
        arrow.lineTo((float)(dx - widthArrow * Math.cos (angle + startRad/2)),
                (float)(dy - widthArrow * Math.sin (angle + startRad/2)));
        arrow.close();

        canvas.drawPath(arrow, paint);
    }
    /**
     * Same radius formula as setStrength but without the skip flag. sourceMat must already be set.
     */
    @Override
    public void onProgressChanged(int progress, boolean fromUser) {
        radius  = (int) (baseRadius * progress / 30.0f);
        if (radius >= sourceMat.cols() / 2) {
            radius = sourceMat.cols() / 2;
        }
        needsUpdate = false;
        notifyRegion(null);
        ErrorLogger.log("seekBar progress_log1: %s, radius %s", progress, radius);
    }
    /**
     * Bounds are built once and cached, so later view or bitmap size changes are not picked up.
     * With no current bitmap, every drag step is rejected.
     */
    private boolean isInsideBounds(int x, int y) {
        if(FaceDataStore.getInstance().currentBitmap==null) {
            return false;
        }
        if (bounds == null) {
            // Get the dimensions of the original Bitmap
            int bitmapWidth = FaceDataStore.getInstance().currentBitmap.getWidth()-1;
            int bitmapHeight = FaceDataStore.getInstance().currentBitmap.getHeight()-1;

            // Get the dimensions of the ImageView
            int imageViewWidth = imageView.getWidth();
            int imageViewHeight = imageView.getHeight();

            // Calculate scale factors for width and height
            float widthRatio = (float) imageViewWidth / bitmapWidth;
            float heightRatio = (float) imageViewHeight / bitmapHeight;

            // The visible area is determined by the *smaller* scaling factor.
            float visibleFraction = Math.min(widthRatio, heightRatio);

            // Calculate the visible part of the bitmap in the ImageView
            int visibleHeight = (int) (imageViewHeight * 14 / 15 / visibleFraction);
            int visibleWidth = bitmapWidth;

            bounds = new Rect(0,0, visibleWidth, Math.min(bitmapHeight, visibleHeight));
        }
        // Rect.contains excludes the right and bottom edges.
        return bounds.contains(x, y);
    }

    public enum PickMode { NONE, SRC, TARGET }
    @Override
    public void setFlag(boolean dirtied) {

    }

    @Override
    public Rect getBounds() {
        return null;
    }

    @Override
    public void reset() {

    }

    /**
     * DOWN picks the nearer circle. MOVE offsets that circle's start position by the finger's
     * displacement since DOWN. UP requests the transfer at the final positions.
     */
    private class TransferTouchListener implements View.OnTouchListener {
        int lastX, lastY;
        int pointX, pointY;
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int eventAction = event.getAction();
            switch (eventAction & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // only handle a single pointer
                    if (event.getPointerCount() != 1)
                        break;

                    needsUpdate = true;
                    commitPending = false;

                    //check distance between touch and source/target
                    float tdx = event.getX() - targetX, tdy = event.getY() - targetY;
                    float sdx = event.getX() - sourceX, sdy = event.getY() - sourceY;

                        // Squared distances avoid sqrt. A tie picks TARGET.
                        if (tdx * tdx + tdy * tdy > sdx * sdx + sdy * sdy ) {
                            pickMode = PickMode.SRC;
                            pointX = sourceX;
                            pointY = sourceY;
                        } else {
                            pickMode = PickMode.TARGET;
                            pointX = targetX;
                            pointY = targetY;
                        }

                    // remember last touch point
                    lastX = (int) event.getX();
                    lastY = (int) event.getY();

                    lastTouchX = (int) event.getX();
                    lastTouchY = (int) event.getY();

                    break;
                case MotionEvent.ACTION_MOVE:
                    if (event.getPointerCount() != 1)
                        break;

                    FaceDataStore.getInstance().faceView.setVisibility(View.VISIBLE);

                    // During a drag only the overlay and the preview change. The slow transfer is
                    // deferred until release.
                    needsUpdate = false;
                    commitPending = false;

                    dragging = true;
                    // lastX and lastY are set only on DOWN, so dx and dy are totals for the whole
                    // drag and get added to the point's start position.
                    int dx = (int) event.getX() - lastX;
                    int dy = (int) event.getY() - lastY;
                    // check if inside image only if a pick mode has been activated
                    // otherwise, we just want to update the view
                    if (pickMode == PickMode.SRC) {
                        // A rejected step leaves the point at its last accepted position.
                        if (!isInsideBounds(pointX + dx, pointY + dy)) {
                            return false;
                        }
                        sourceX = pointX + dx;
                        sourceY = pointY + dy;
                        lastTouchX = sourceX;
                        lastTouchY = sourceY;

                    } else if (pickMode == PickMode.TARGET) {
                        if (!isInsideBounds(pointX + dx, pointY + dy)) {
                            return false;
                        }
                        targetX = pointX + dx;
                        targetY = pointY + dy;
                        lastTouchX = targetX;
                        lastTouchY = targetY;

                    }
                    // Update the overlay drawing
                    notifyRegion(null);
                    return true;
                case MotionEvent.ACTION_UP:
                    if (event.getPointerCount() != 1)
                        break;
                    // commitPending stays false, so the dragged result is not baked in until
                    // applyEdit.
                    needsUpdate = true;
                    commitPending = false;
                    dragging = false;
                    // Stop the dragging and hide the magnified preview
                    FaceDataStore.getInstance().faceView.setVisibility(View.INVISIBLE);
                    notifyRegion(null);
                    return true;
            }
            return false;
        }
    }

}
