/*
 * Paints a soft brush mask over a photo and blends a pre-filtered copy of the photo through it,
 * or, while the strength control is active, shows the whole image filtered at the chosen scale.
 * setSource must come first: it picks a starting strength from face data, keeps an RGB Mat, builds
 * filteredBitmap through baseTool and allocates an empty ALPHA_8 mask. Touch moves are buffered
 * and painted into the mask on a worker thread at release, which then sets pending and asks for a
 * refresh. cropBitmap hands the mask out once per pending flag, and drawOverlay feeds a magnified
 * view while drawing.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects;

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
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.FaceDataStore;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.SelfixApp;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.face.overlay.FrameDrawer;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.animation.ViewAnimations;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.BrushSizePanel;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.imageview.TouchImageView;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.imageview.TrailView;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.listener.StateListener;

import java.security.InvalidParameterException;
import java.util.ArrayList;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.ErrorLogger;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.imgproc.Imgproc;

/**
 * Implements StateListener so the panel's tracking and progress callbacks reach this tool; the
 * constructor passes itself to setListener.
 */
public class MaskBrushTool extends ImageTool implements StateListener {
    /**
     * Radial gradient stops run from the brush centre to its rim and end fully transparent, so
     * each dab fades out at its edge; the detail stops carry higher alpha than the smooth ones.
     */
    private final int[] smoothGradientColors = {0x28000000, 0x10000000, 0x000000};
    private final int[] detailGradientColors = {0x80000000, 0x30000000, 0x000000};
    private Context context;
    private ImageTool baseTool;
    private Bitmap maskBitmap;
    private Bitmap filteredBitmap;
    /**
     * Brush diameter in mask pixels; -1 only until the constructor reads the panel radius, later
     * replaced by a percentage of the panel diameter.
     */
    private int brushSize = -1;
    private boolean smooth = false;
    private int imageWidth;
    private int imageHeight;
    /**
     * Last touch position from the event, used by drawOverlay to centre the magnifier crop and the
     * dot.
     */
    private int touchX = 0, touchY = 0;
    private boolean drawing = false;
    private BrushSizePanel config;
    private TextView label;
    /**
     * When true, dabs add to the mask; when false, they erase it with DST_OUT. It is recomputed
     * from mode on each ACTION_DOWN.
     */
    protected boolean useDefaultMask = true;
    /**
     * Unfiltered source from setSource; every destination bitmap must match its size and config.
     */
    private Bitmap inputBitmap;
    /**
     * Starts as inputBitmap and is replaced by each processRegion result; drawOverlay crops the
     * magnifier from it.
     */
    private Bitmap sourceBitmap;
    /**
     * RGB copy of inputBitmap; processRegion filters clones of it, so it keeps the unfiltered
     * pixels.
     */
    private Mat mat;
    private TouchImageView imageView;
    /**
     * Union of the brush squares touched since reset; getBounds clamps it in place.
     */
    Rect dirtyRect = new Rect();
    private ArrayList<PointF> strokePoints = new ArrayList<>();
    private ArrayList<PointF> historyPoints = new ArrayList<>();
    private Paint paint = new Paint();
    private Path path = new Path();
    /**
     * Divisor for trail path coordinates and stroke width, e.g. a 50-pixel brush gives a 20-pixel
     * trail stroke.
     */
    private float trailScale = 2.5f;
    private TrailView trailView;
    /**
     * Set while the worker thread paints a finished stroke; onTouch refuses events until it is
     * cleared.
     */
    private boolean processing = false;
    /**
     * Lets setStrength skip drawing the size circle on its first call after setSource.
     */
    private boolean firstRun = true;

    public MaskBrushTool(Context context, ImageTool baseTool, BeautyTool toolType, boolean smooth,
                         BrushSizePanel config, TextView label, TouchImageView touchImageView, TrailView trailView) {
        this.context = context;
        this.imageView = touchImageView;
        this.trailView = trailView;
        this.label = label;
        this.baseTool = baseTool;
        this.toolType = toolType;
        this.smooth = smooth;
        this.config = config;
        // reset runs first so dirtyRect starts empty; brushSize then comes from the panel radius
        // until setStrength or a progress change sets it as a share of the panel diameter.
        reset();
        brushSize = (int) config.getRadius();
        setListener(this);

        touchListener = new BrushTouchListener();
    }

    @Override
    public void reset() {
        dirtyRect.setEmpty();
    }

    /**
     * With no mask, dirtyRect is returned unclamped; otherwise its edges are pulled into
     * 0..width-1 and 0..height-1 of the mask. Example: a 400x300 mask and dirtyRect
     * (-10,5,420,310) becomes (0,5,399,299).
     */
    @Override
    public Rect getBounds() {
        if (maskBitmap == null) return dirtyRect;
        // Restrict bounds to actual image
        if (dirtyRect.left < 0)
            dirtyRect.left = 0;
        if (dirtyRect.top < 0)
            dirtyRect.top = 0;
        if (dirtyRect.right >= maskBitmap.getWidth())
            dirtyRect.right = maskBitmap.getWidth() - 1;
        if (dirtyRect.bottom >= maskBitmap.getHeight())
            dirtyRect.bottom = maskBitmap.getHeight() - 1;

        return dirtyRect;
    }

    @Override
    public void release() {
        super.release();
        if (maskBitmap != null && !maskBitmap.isRecycled()) {
            maskBitmap.recycle();
            maskBitmap = null;
        }
        if (filteredBitmap != null && !filteredBitmap.isRecycled()) {
            filteredBitmap.recycle();
            filteredBitmap = null;
        }
        if (mat != null && !mat.empty()) {
            mat.release();
        }
        inputBitmap = null;
        ErrorLogger.info("memory has been cleared");
    }

    @Override
    public View.OnTouchListener getTouchListener() {
        return touchListener;
    }

    private BrushTouchListener touchListener;

    /**
     * Buffers a stroke during moves and, on release, stamps it into maskBitmap; each event's brush
     * square is reported through notifyRegion.
     */
    private class BrushTouchListener implements View.OnTouchListener {
        private float lastX;

        private float lastY;
        Canvas canvas;
        private Rect dirtyArea = new Rect();

        /**
         * Stamps evenly spaced dabs from the last stamped point to (x,y) once the gap exceeds half
         * the radius. Example: r=40 gives a threshold of 20, and a 50-pixel gap gives 2 segments,
         * with dabs at the midpoint and at (x,y). Gaps at or under the threshold paint nothing and
         * leave lastX/lastY in place, so short moves add up until a later point is far enough
         * away.
         */
        private void interpolateStroke(float x, float y, float r) {
            final float threshold = r / 2;

            float dx = (x - lastX);
            float dy = (y - lastY);
            float dist = (float) Math.hypot(dx, dy);

            if (dist > threshold) {
                // Truncation keeps the spacing at or above the threshold; k runs from 1 to
                // segments, so the start point is skipped and (x,y) is stamped.
                int segments = (int) (dist / threshold);

                for (int k = 1; k <= segments; k++) {
                    float sx = lastX + dx * k / segments;
                    float sy = lastY + dy * k / segments;
                    paintStroke(sx, sy, r);
                }

                lastX = x;
                lastY = y;
            }
        }

        /**
         * Grows dirtyArea by the 2r square around a point; when r is 0 the square is empty and
         * Rect.union leaves dirtyArea unchanged.
         */
        private void extendDirtyArea(float x, float y, float r) {
            dirtyArea.union((int) (x - r), (int) (y - r), (int) (x + r), (int) (y + r));
        }

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View view, MotionEvent event) {
            if (maskBitmap == null) {
                return false;
            }

            // A fresh Canvas on the current mask is made for each event, so a mask replaced by
            // setSource or copyResult is the one drawn on.
            canvas = new Canvas(maskBitmap);
            dirtyArea.setEmpty();


            if (processing) {
                return false;
            }
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    if (event.getPointerCount() == 1) {
                        pending = false;
                        touchX = (int) event.getX();
                        touchY = (int) event.getY();
                        drawing = true;

                        lastX = event.getX();
                        lastY = event.getY();
                        // Decides per stroke whether dabs add to or erase the mask; only mode 0
                        // adds.
                        useDefaultMask = mode == 0;
                        FaceDataStore.getInstance().faceView.setVisibility(View.VISIBLE);

                        //trail_view
                        path.reset();
                        trailView.path.reset();
                        trailView.setVisibility(View.VISIBLE);
                        // Trail width follows the view zoom, e.g. a 40-pixel brush at 1.5x zoom
                        // gives a 60-pixel trail.
                        trailView.trailWidth = (int) (brushSize * imageView.getCurrentZoom());

                        path.moveTo(event.getX() / trailScale, event.getY() / trailScale);
                        trailView.path.moveTo(FaceDataStore.getInstance().centerPoint.x, FaceDataStore.getInstance().centerPoint.y);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (event.getPointerCount() == 1) {
                        pending = false;
                        drawing = true;
                        touchX = (int) event.getX();
                        touchY = (int) event.getY();
                        //History
                        int historySize = event.getHistorySize();
                        // Historical samples, then the latest position, go to the one list in the
                        // order they were taken, and on release are replayed in that order.
                        for (int j = 0; j < historySize; j++) {
                            strokePoints.add(new PointF(event.getHistoricalX(j), event.getHistoricalY(j)));
                        }

                        strokePoints.add(new PointF(event.getX(), event.getY()));

                        //trail_view
                        path.lineTo(event.getX() / trailScale, event.getY() / trailScale);
                        trailView.path.lineTo(FaceDataStore.getInstance().centerPoint.x, FaceDataStore.getInstance().centerPoint.y);
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    if (event.getPointerCount() == 1) {
                        ViewAnimations.fadeOutWithDuration(trailView, 300);
                        drawing = false;
                        // processing is set before the thread starts, so onTouch rejects events
                        // until the buffered stroke is painted.
                        processing = true;
                        // Stamps the buffered points with brushSize as the radius off the UI
                        // thread; the main-thread post then sets pending and requests a full
                        // refresh, so the next cropBitmap returns the painted mask.
                        new Thread(() -> {
                            for (int i = 0; i < historyPoints.size(); i++) {
                                interpolateStroke(historyPoints.get(i).x, historyPoints.get(i).y, brushSize);
                            }
                            for (int i = 0; i < strokePoints.size(); i++) {
                                interpolateStroke(strokePoints.get(i).x, strokePoints.get(i).y, brushSize);
                            }
                            new Handler(context.getMainLooper()).post(() -> {
                                pending = true;
                                notifyRegion(null);
                            });
                            // The lists and processing are cleared on the worker once the post is
                            // queued, not after it has run.
                            strokePoints.clear();
                            historyPoints.clear();
                            processing = false;
                        }).start();
                        FaceDataStore.getInstance().faceView.setVisibility(View.INVISIBLE);
                    }
                    break;
                default:
                    break;
            }

            // Every event, down and up included, adds its own brush square; only that square goes
            // to notifyRegion, while dirtyRect keeps the running union for getBounds.
            extendDirtyArea(event.getX(), event.getY(), brushSize);

            // Returns false only when the square is empty, as with a brush size of 0.
            if (dirtyArea.isEmpty()) return false;

            dirtyRect.union(dirtyArea);
            notifyRegion(dirtyArea);
            trailView.invalidate();
            return true;
        }

        /**
         * Draws one radial-gradient dab. In add mode the default SRC_OVER blends it into the alpha
         * mask; in erase mode DST_OUT lowers mask alpha by the dab's alpha. Each dab also widens
         * dirtyArea.
         */
        private void paintStroke(float x, float y, float r) {
            ErrorLogger.info("paintRadius r=%s", r);
            Paint p = new Paint();

            // Adding uses the smooth or detail stops according to the smooth flag; erasing always
            // uses the detail stops.
            final int[] colors = useDefaultMask ?
                    (smooth ? smoothGradientColors : detailGradientColors) :
                    detailGradientColors;
            if (!useDefaultMask) {

                p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            }
            p.setShader(new RadialGradient( x , y , r , colors, null, Shader.TileMode.CLAMP));
            canvas.drawCircle(x, y, r, p);
            extendDirtyArea(x, y, r);
        }
    }

    @Override
    public void onTrackingStopped() {
        // When tracking ends in active mode, the label is animated away and a full refresh applies
        // the new scale.
        if (active) {
            ViewAnimations.scaleOutAnticipate(label);
            notifyRegion(null);
        }
    }

    @Override
    public void onTrackingStarted() {
        if (active) {
            ViewAnimations.scaleOutOvershoot(label);
        }
    }

    /**
     * When active, the whole image is filtered at the current scale from a clone of mat and area
     * is ignored; otherwise only area is rebuilt from inputBitmap, the mask and filteredBitmap.
     * The result becomes sourceBitmap for the magnifier.
     */
    @Override
    public Bitmap processRegion(Bitmap dest, Rect area) {
        if (!dest.isMutable())
            throw new InvalidParameterException("Destination bitmap must be mutable.");
        if ((dest.getWidth() != inputBitmap.getWidth()) ||
                (dest.getHeight() != inputBitmap.getHeight()) ||
                !dest.getConfig().equals(inputBitmap.getConfig())) {
            throw new InvalidParameterException("Destination bitmap must have same size and type as source bitmap.");
        } else if (inputBitmap == null) {
            throw new IllegalStateException("Tool not initialized");
        }
        if (active) {
            if (toolType == BeautyTool.SMOOTH) {
                // Cloning keeps mat unfiltered, so each scale starts from the original pixels;
                // other tool types leave dest untouched in this branch.
                Mat input = mat.clone();
                SelfixApp.getFilterEngine().applySmooth(input.getNativeObjAddr(), scale);
                Utils.matToBitmap(input, dest);
                input.release();
            } else if (toolType == BeautyTool.DETAILS_FILTER) {
                Mat input = mat.clone();
                SelfixApp.getFilterEngine().applyDetails(input.getNativeObjAddr(), scale);
                Utils.matToBitmap(input, dest);
                input.release();
            }
        } else {

            // The order matters: draw the original, cut it away with DST_OUT in proportion to mask
            // alpha, then DST_ATOP fills the cut with filteredBitmap. Example: mask alpha 128
            // keeps about half of the original pixel and adds about half of the filtered one,
            // while alpha 0 keeps the original.
            Canvas canvas = new Canvas(dest);
            try {
                canvas.drawBitmap(inputBitmap, area, area, null);
                final Paint p = new Paint();
                p.setFilterBitmap(true);
                p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                if (maskBitmap != null) {
                    canvas.drawBitmap(maskBitmap, area, area, p);
                }
                p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
                ErrorLogger.debug("filteredImage.isRecycled()? %s", filteredBitmap.isRecycled());
                canvas.drawBitmap(filteredBitmap, area, area, p);
            } catch (RuntimeException e) {
                // Drawing errors, such as a recycled bitmap, are logged, and the partly drawn dest
                // is still returned.
                ErrorLogger.error(e);
            }
        }
        sourceBitmap = dest;
        return dest;
    }

    /**
     * Shows the painted area itself. It uses the same three-step composite over the full image,
     * with a temporary white bitmap as the layer behind the mask, so masked pixels whiten in
     * proportion to mask alpha. The temporary bitmap is recycled afterwards.
     */
    @Override
    public Bitmap process(Bitmap dest) {
        if (!dest.isMutable())
            throw new InvalidParameterException("Destination bitmap must be mutable.");
        if ((dest.getWidth() != inputBitmap.getWidth()) ||
                (dest.getHeight() != inputBitmap.getHeight()) ||
                !dest.getConfig().equals(inputBitmap.getConfig())) {
            throw new InvalidParameterException("Destination bitmap must have same size and type as source bitmap.");
        } else if (inputBitmap == null) {
            throw new IllegalStateException("Tool not initialized");
        }

        // Composite a white layer over the image through the mask

        Bitmap result = Bitmap.createBitmap(inputBitmap.getWidth(), inputBitmap.getHeight(), dest.getConfig());
        result.eraseColor(Color.WHITE);
        final Canvas canvas = new Canvas(dest);
        final Rect area = new Rect(0, 0, inputBitmap.getWidth(), inputBitmap.getHeight());
        canvas.drawBitmap(inputBitmap, area, area, null);
        final Paint p = new Paint();
        p.setFilterBitmap(true);
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        if (maskBitmap != null) {
            canvas.drawBitmap(maskBitmap, area, area, p);
        }
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
        canvas.drawBitmap(result, area, area, p);
        result.recycle();
        return dest;
    }

    @Override
    public Bitmap cropBitmap(Rect crop) {
        // Returns the mask at most once per pending flag: setSource and each finished stroke set
        // it, and this call clears it, so repeat calls return null until more painting. A null or
        // zero-sized crop gives a mutable copy of the whole mask; errors are logged and give null.
        if (pending) {
            pending = false;
        } else {
            return null;
        }
        if (maskBitmap == null)
            return null;

        try {

            if (crop == null || crop.width() == 0 || crop.height() == 0) {
                return maskBitmap.copy(maskBitmap.getConfig(), true);
            }
            return BitmapCrop.cropBitmap(maskBitmap, crop);
        } catch (Exception e) {
            ErrorLogger.error(e);
            return null;
        }
    }

    @Override
    public void copyResult(Bitmap bitmap) {
        // maskBitmap must be non-null here; the old mask is recycled and replaced by a mutable
        // copy of the given bitmap.
        maskBitmap.recycle();
        maskBitmap = bitmap.copy(bitmap.getConfig(), true);
    }

    @Override
    public void setFlag(boolean isDown) {
        // Switches between the strength view (active) and the brush view; the panel moves to scale
        // or offset to match, and a full refresh redraws in that view.
        active = isDown;
        if (active) {
            config.updateProgress(scale, true);
        } else {
            config.updateProgress(offset, true);
        }
        notifyRegion(null);
    }

    @Override
    public void setStrength(int value) {
        // offset is value/100, and brushSize is the same share of the panel diameter, e.g. value
        // 25 with diameter 120 gives 30. The size circle is drawn with half the size as its
        // radius, except on the first call after setSource.
        offset = (float) value / 100;
        brushSize = (int) (config.getDiameter() / 100f * value);
        if (!firstRun) {
            config.drawCircle(brushSize / 2);
        }
        firstRun = false;
        trailView.trailWidth = brushSize;

        paint.setStrokeWidth(trailView.trailWidth / trailScale);
    }

    @Override
    public void onProgressChanged(int progress, boolean fromUser) {
        // In active mode, progress maps 0-100 to a filter scale of 0..1 and updates the label;
        // otherwise it resizes the brush as setStrength does and always redraws the size circle.
        if (active) {
            scale = (float) progress / 100;
            label.setText(String.valueOf(progress));
        } else {
            offset = (float) progress / 100;
            brushSize = (int) (config.getDiameter() / 100f * progress);
            config.drawCircle(brushSize / 2);
            trailView.trailWidth = brushSize;
            paint.setStrokeWidth(trailView.trailWidth / trailScale);
        }
    }

    @Override
    public void setSource(Bitmap bitmap) throws OutOfMemoryError {
        // Everything else depends on this setup, so it must run before touches or processing;
        // active starts true, so the first render is the full filtered view.
        active = true;

        if (toolType == BeautyTool.SMOOTH) {
            // The starting smooth scale follows the face area from FaceDataStore: at least 0.15
            // gives 0.3, at least 0.08 gives 0.15, and anything smaller gives 0.06 (e.g. 0.1 gives
            // 0.15). Flag index 2 then overrides it to 0.1.
            if (FaceDataStore.getInstance().computeFaceArea() >= 0.15) {
                scale = 0.3f;
            } else if (FaceDataStore.getInstance().computeFaceArea() >= 0.08) {
                scale = 0.15f;
            } else {
                scale = 0.06f;
            }
            if (FaceDataStore.getInstance().landTypeFlags[2]) {
                scale = 0.1f;
            }
        } else {
            // Other tool types start at 0.5, or at 0.1 when flag index 3 is set.
            scale = (FaceDataStore.getInstance().landTypeFlags[3]) ? 0.1f : 0.5f;
        }
        offset = 0.3f;
        if (toolType == BeautyTool.SMOOTH || toolType == BeautyTool.DETAILS_FILTER) {
            offset = 0.15f;
        }
        ((Activity) context).runOnUiThread(() -> {
            config.updateProgress(scale, false);
        });
        firstRun = true;
        inputBitmap = bitmap;
        sourceBitmap = inputBitmap;
        mat = new Mat();

        Utils.bitmapToMat(inputBitmap, mat);
        // Drops alpha so mat is 3-channel RGB, the form handed to the native prepare and apply
        // calls.
        Imgproc.cvtColor(mat, mat, Imgproc.COLOR_RGBA2RGB);
        // Preparation runs on a throwaway clone that is released right after, so mat keeps the
        // unfiltered pixels.
        Mat prepareMat = mat.clone();

        if (prepareMat != null && !prepareMat.empty()) {
            if (toolType == BeautyTool.SMOOTH) {
                SelfixApp.getFilterEngine().prepareSmooth(prepareMat.getNativeObjAddr());
            } else if (toolType == BeautyTool.DETAILS_FILTER) {
                SelfixApp.getFilterEngine().prepareDetails(prepareMat.getNativeObjAddr());
            }
        }

        if (prepareMat != null) {
            prepareMat.release();
        }

        imageWidth = sourceBitmap.getWidth();
        imageHeight = sourceBitmap.getHeight();


        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setAlpha(100);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(brushSize / trailScale);
        paint.setStrokeCap(Paint.Cap.ROUND);


        try {
            if (filteredBitmap != null && !filteredBitmap.isRecycled()) {
                filteredBitmap.recycle();
                filteredBitmap = null;
                System.gc();
            }
            // filteredBitmap is rebuilt on each call: a fresh mutable copy of the input is made,
            // baseTool renders into it over the full image, and baseTool is then released.
            filteredBitmap = inputBitmap.copy(inputBitmap.getConfig(), true);

            long usedMemory = Runtime.getRuntime().totalMemory() / 1024;
            long maxMemory = Runtime.getRuntime().maxMemory() / 1024;
            ErrorLogger.info("before filter Memory Use :" + usedMemory + "KB" + "/" + maxMemory + "KB");
            baseTool.setSource(inputBitmap);
            filteredBitmap = baseTool.processRegion(filteredBitmap, new Rect(0, 0, inputBitmap.getWidth(), inputBitmap.getHeight()));
            usedMemory = Runtime.getRuntime().totalMemory() / 1024;
            maxMemory = Runtime.getRuntime().maxMemory() / 1024;
            ErrorLogger.info("after filter Memory Use :" + usedMemory + "KB" + "/" + maxMemory + "KB");
            baseTool.release();
            maxMemory = Runtime.getRuntime().maxMemory() / 1024;
            usedMemory = Runtime.getRuntime().totalMemory() / 1024;
            ErrorLogger.info("after recycle Memory Use :" + usedMemory + "KB" + "/" + maxMemory + "KB");

            if (maskBitmap != null && !maskBitmap.isRecycled())
                maskBitmap.recycle();
            // A new ALPHA_8 mask of the image size, cleared to transparent, so nothing is blended
            // until strokes are painted.
            maskBitmap = Bitmap.createBitmap(inputBitmap.getWidth(), inputBitmap.getHeight(), Bitmap.Config.ALPHA_8);
            maskBitmap.eraseColor(Color.TRANSPARENT);
            // Allows the next cropBitmap call to return the mask
            pending = true;


        } catch (IllegalStateException e) {
            ErrorLogger.error(e);
        }
    }

    @Override
    public void drawOverlay(Canvas canvas, Matrix matrix) {
        super.drawOverlay(canvas, matrix);
        if (drawing) {
            canvas.concat(matrix);
            // The crop size depends on the image, not the brush: r is min(width,height)/24, e.g.
            // 1200x960 gives r=40 and an 80-pixel square, which is at most a twelfth of the
            // smaller side and so always fits.
            int r = Math.min(imageWidth, imageHeight) / 24;
            int side = r * 2;
            final org.opencv.core.Rect brush = new org.opencv.core.Rect(touchX - r, touchY - r, side, side);
            // Restrict brush rectangle to limits of the destination canvas
            Point tl = brush.tl();
            Point br = brush.br();
            // The square is shifted rather than shrunk to stay inside the image: a touch at
            // (10,500) with side 80 gives left 0 and right 80, still 80 wide.
            tl.x = Math.min(Math.max(0, tl.x), imageWidth - side);
            tl.y = Math.min(Math.max(0, tl.y), imageHeight - side);
            br.x = Math.min(Math.max(side, br.x), imageWidth);
            br.y = Math.min(Math.max(side, br.y), imageHeight);
            // Reconstruct brush rectangle
            org.opencv.core.Rect restrictedBrush = new org.opencv.core.Rect(tl, br);

            // The second clamp turns the exclusive br into an inclusive right/bottom within
            // 0..size-1 and then back to width/height, so a square already inside the image keeps
            // its size.
            int left = restrictedBrush.x;
            int top = restrictedBrush.y;
            int right = (restrictedBrush.x + restrictedBrush.width) - 1;
            int bottom = (restrictedBrush.y + restrictedBrush.height) - 1;
            if (left < 0) {
                left = 0;
            }
            if (top < 0) {
                top = 0;
            }
            if (right >= imageWidth) {
                right = imageWidth - 1;
            }
            if (bottom >= imageHeight) {
                bottom = imageHeight - 1;
            }
            restrictedBrush.x = left;
            restrictedBrush.y = top;
            restrictedBrush.width = (right - left) + 1;
            restrictedBrush.height = (bottom - top) + 1;
            Bitmap bitmap = Bitmap.createBitmap(sourceBitmap, restrictedBrush.x, restrictedBrush.y, restrictedBrush.width, restrictedBrush.height);


            int faceWidth = FaceDataStore.getInstance().faceView.getWidth();
            // Scaled to a square as wide as the face view, then framed with rounded corners and
            // shown there.
            Bitmap resizeBitmap = Bitmap.createScaledBitmap(bitmap, faceWidth, faceWidth, true);


            final Bitmap framedBitmap = FrameDrawer.roundedFrame(resizeBitmap, context);
            if (framedBitmap != null) {
                FaceDataStore.getInstance().faceView.setImageBitmap(framedBitmap);
            }

            FaceDataStore.getInstance().faceView.setImageBitmap(framedBitmap);

            resizeBitmap.recycle();

            // The dot is drawn after concat, so touchX, touchY and brushSize are used as image
            // coordinates.
            FrameDrawer.drawDot(canvas, touchX, touchY, brushSize);
        }
    }

}
