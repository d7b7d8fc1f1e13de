/*
 * Shows a photo through a matrix built from two parts: baseMatrix fits the photo into the band,
 * and zoomMatrix holds the user's zoom and pan in view pixels on top of it. fitImage resets both
 * on the first draw after a size change or a bitmap of a new size. scaleBy and the pan step change
 * zoomMatrix, and keepInView then pulls the photo back into place. onTouchEvent sends each event
 * either to the tool, remapped into bitmap pixels, or to these zoom and pan steps. The tool
 * setters only store state that is read at draw and touch time.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.imageview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.FaceDataStore;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.effects.ImageTool;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.BrushSizePanel;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.ToolbarPanel;

/**
 * The editor canvas. The photo is fitted into the top 85% of the view and centred there, the frame
 * the face tools and ZoomHelper assume. Two fingers zoom (1x to getMaxZoom()) and pan; one finger
 * goes to the tool's touch listener when there is one (in bitmap pixels, with
 * FaceDataStore.centerPoint kept at the finger on screen), otherwise it pans a zoomed photo. While
 * tools are shown, the active tool draws its overlay over the photo.
 */
public class TouchImageView extends BaseImageViewImp {

    /**
     * The same fraction FaceSelectView uses, so a photo sits in the same place in both views when
     * they have the same size.
     */
    private static final float FIT_HEIGHT = 0.85f;
    /**
     * Zoom is measured relative to the 1x fit, so 5 means five times the fitted size, not five
     * times the bitmap's pixels.
     */
    private static final float MAX_ZOOM = 5f;

    /**
     * False makes the next draw fit the photo anew (zoom back to 1x).
     */
    public boolean onDrawn;
    /**
     * False ignores every touch.
     */
    public boolean touchEnabled = true;

    /**
     * The fit for the current photo and view size; it is rebuilt only in fitImage.
     */
    private final Matrix baseMatrix = new Matrix();
    /**
     * Zoom and pan on top of the fit, in view pixels. Steps are post-multiplied, so each one acts
     * on screen positions.
     */
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final PointF lastTouch = new PointF();
    /**
     * Kept apart from zoomMatrix, which also holds translation, so the 1x to MAX_ZOOM clamp can
     * read the zoom directly.
     */
    private float currentZoom = 1f;
    private float matchViewWidth;
    private float matchViewHeight;
    /**
     * True while the gesture is a pan. It keeps the one finger left after a pinch panning, rather
     * than reaching the tool, until ACTION_UP.
     */
    private boolean panning;

    private ImageTool tool;
    private View.OnTouchListener toolTouchListener;
    private boolean lockMovement;
    private boolean toolsVisible;
    private BrushSizePanel filterToolsBar;
    private ToolbarPanel detailToolsBar;
    private RelativeLayout intensityLayout;
    private RelativeLayout horizontalSeekBarLayout;
    private ConstraintLayout tabBar;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The MATRIX scale type makes ImageView draw with the matrix set in applyMatrix; other
        // scale types would replace it.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scaleBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        Drawable old = getDrawable();
        // A photo of another size (a crop, a rotation) is fitted anew; the same size keeps the zoom,
        // so compare and undo show the same spot.
        if (old == null || bitmap == null || old.getIntrinsicWidth() != bitmap.getWidth()
                || old.getIntrinsicHeight() != bitmap.getHeight()) {
            onDrawn = false;
        }
        super.setImageBitmap(bitmap);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new view size needs a new fit; the reset waits for the next onDraw.
        onDrawn = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // fitImage returns false when there is no drawable or before layout, which leaves onDrawn
        // false so the next draw tries again. It runs before super.onDraw so the first frame
        // already uses the fit.
        if (!onDrawn && fitImage()) {
            onDrawn = true;
        }
        super.onDraw(canvas);
        if (toolsVisible && tool != null) {
            // With the image matrix passed in, the tool can draw in bitmap pixels and its overlay
            // follows zoom and pan.
            tool.drawOverlay(canvas, getImageMatrix());
        }
    }

    private boolean fitImage() {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        float fitHeight = getHeight() * FIT_HEIGHT;
        // Example: a 1080x1600 view has a 1360 band. A 2000x1000 photo scales by min(0.54, 1.36) =
        // 0.54 to 1080x540 and is moved down by (1360 - 540) / 2 = 410.
        float scale = Math.min(getWidth() / (float) drawable.getIntrinsicWidth(),
                fitHeight / drawable.getIntrinsicHeight());
        matchViewWidth = drawable.getIntrinsicWidth() * scale;
        matchViewHeight = drawable.getIntrinsicHeight() * scale;
        baseMatrix.setScale(scale, scale);
        baseMatrix.postTranslate((getWidth() - matchViewWidth) / 2f, (fitHeight - matchViewHeight) / 2f);
        // Fitting drops any zoom and pan, so the photo returns to 1x.
        zoomMatrix.reset();
        currentZoom = 1f;
        applyMatrix();
        return true;
    }

    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        setImageMatrix(drawMatrix);
    }

    /**
     * Scales about (focusX, focusY) in view pixels, within 1x..MAX_ZOOM, and keeps the photo in
     * view.
     */
    private void scaleBy(float factor, float focusX, float focusY) {
        // Example: at 4x, a pinch factor of 1.5 is clamped to 5x, so the factor actually applied
        // is 1.25.
        float zoom = Math.max(1f, Math.min(currentZoom * factor, MAX_ZOOM));
        factor = zoom / currentZoom;
        currentZoom = zoom;
        zoomMatrix.postScale(factor, factor, focusX, focusY);
        keepInView();
        applyMatrix();
    }

    private void keepInView() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        // Works on the photo's rectangle as it will be drawn, with both base and zoom applied.
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        Matrix matrix = new Matrix(baseMatrix);
        matrix.postConcat(zoomMatrix);
        matrix.mapRect(rect);
        float fitHeight = getHeight() * FIT_HEIGHT;
        float dx = 0;
        float dy = 0;
        // If the photo is narrower than the view, it is centred. If it is wider, an edge that has
        // moved inside the view is pulled back to the view's edge, so no gap shows at the sides.
        if (rect.width() <= getWidth()) {
            dx = (getWidth() - rect.width()) / 2f - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < getWidth()) {
            dx = getWidth() - rect.right;
        }
        // Vertically, the photo is centred in the band while it fits there. Once it is taller, its
        // top is held at 0 and its bottom at the view's full height.
        if (rect.height() <= fitHeight) {
            dy = (fitHeight - rect.height()) / 2f - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < getHeight()) {
            dy = getHeight() - rect.bottom;
        }
        zoomMatrix.postTranslate(dx, dy);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            return false;
        }
        if (!lockMovement) {
            // The detector sees every event, even those later sent to the tool, so a pinch is
            // tracked from its first finger.
            scaleDetector.onTouchEvent(event);
        }
        boolean multiTouch = event.getPointerCount() > 1 || scaleDetector.isInProgress();
        // With movement locked the tool takes every gesture, two fingers included.
        if ((lockMovement || !multiTouch && !panning) && toolTouchListener != null) {
            // The trail follows the finger on screen; the tool gets bitmap pixels.
            FaceDataStore.getInstance().centerPoint.set(event.getX(), event.getY());
            // Inverting the on-screen matrix turns view pixels into bitmap pixels. A copy is
            // transformed so the original event stays unchanged.
            Matrix inverse = new Matrix();
            getImageMatrix().invert(inverse);
            MotionEvent mapped = MotionEvent.obtain(event);
            mapped.transform(inverse);
            boolean handled = toolTouchListener.onTouch(this, mapped);
            // The copy came from obtain, so it is recycled here once the tool has used it.
            mapped.recycle();
            return handled;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // The pan restarts from wherever the fingers now are.
                setFocus(event, lastTouch);
                // Trace: with a tool set, a first finger going down reaches the tool above, not
                // this line. A second finger makes panning true, and at its POINTER_UP the event
                // still counts two pointers, so panning stays true for the finger left.
                panning = multiTouch || toolTouchListener == null;
                break;
            case MotionEvent.ACTION_MOVE:
                // At 1x keepInView would centre the photo again anyway, so no pan is applied
                // there.
                if (!lockMovement && currentZoom > 1f) {
                    PointF focus = new PointF();
                    setFocus(event, focus);
                    zoomMatrix.postTranslate(focus.x - lastTouch.x, focus.y - lastTouch.y);
                    keepInView();
                    applyMatrix();
                    lastTouch.set(focus);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                panning = false;
                break;
        }
        return true;
    }

    /**
     * The mean position of the fingers staying down.
     */
    private static void setFocus(MotionEvent event, PointF out) {
        float sumX = 0;
        float sumY = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            // The lifting finger is left out so the focus does not jump. Example: fingers at x 100
            // and 300, with the one at 300 lifting, give a focus of 100, not 200.
            if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && i == event.getActionIndex()) {
                continue;
            }
            sumX += event.getX(i);
            sumY += event.getY(i);
            count++;
        }
        out.set(sumX / count, sumY / count);
    }

    /**
     * Zooms to scale about the point at (focusX, focusY), given as fractions of the view's size,
     * over 400 ms, then runs onZoomed.
     */
    public void setZoomAnimated(float scale, float focusX, float focusY, Runnable onZoomed) {
        final float startZoom = currentZoom;
        // Fractions become view pixels, so 0.5, 0.5 is the view's centre.
        final float px = focusX * getWidth();
        final float py = focusY * getHeight();
        ValueAnimator animator = ValueAnimator.ofFloat(startZoom, scale);
        animator.setDuration(400);
        // Each frame divides the animated value by the current zoom, so the zoom follows the
        // animated value itself. Example: from 1x, a value of 2.5 gives a factor of 2.5. scaleBy
        // still clamps the result to 1x..MAX_ZOOM.
        animator.addUpdateListener(a -> scaleBy((float) a.getAnimatedValue() / currentZoom, px, py));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // onAnimationEnd also fires when the animator is cancelled, so onZoomed runs in
                // that case too.
                if (onZoomed != null) {
                    onZoomed.run();
                }
            }
        });
        animator.start();
    }

    /**
     * Remembers the current zoom as the editor's last scale.
     */
    public void saveZoomScale() {
        // Only the zoom factor is stored; the pan position is not saved.
        FaceDataStore.getInstance().lastScale = currentZoom;
    }

    public boolean isZoomed() {
        return currentZoom > 1f;
    }

    public float getCurrentZoom() {
        return currentZoom;
    }

    public float getMaxZoom() {
        return MAX_ZOOM;
    }

    /**
     * Width of the photo as fitted at 1x, in view pixels.
     */
    public float getMatchViewWidth() {
        // This is 0 until the first successful fit.
        return matchViewWidth;
    }

    public float getMatchViewHeight() {
        return matchViewHeight;
    }

    public int getViewWidth() {
        return getWidth();
    }

    public int getViewHeight() {
        return getHeight();
    }

    public int getDrawableWidth() {
        Drawable drawable = getDrawable();
        return drawable != null ? drawable.getIntrinsicWidth() : 0;
    }

    public int getDrawableHeight() {
        Drawable drawable = getDrawable();
        return drawable != null ? drawable.getIntrinsicHeight() : 0;
    }

    public int getElementWidth() {
        return getWidth();
    }

    public int getElementHeight() {
        return getHeight();
    }

    public int getElementBottom() {
        return getBottom();
    }

    @Override
    public void initTools() {
        // With no tool touch listener, one-finger gestures pan again instead of going to a tool.
        tool = null;
        toolTouchListener = null;
        toolsVisible = false;
        invalidate();
    }

    @Override
    public void showTools() {
        toolsVisible = true;
        invalidate();
    }

    @Override
    public void hideTools() {
        toolsVisible = false;
        invalidate();
    }

    @Override
    public void setTool(ImageTool imageTool) {
        this.tool = imageTool;
        invalidate();
    }

    @Override
    public void setToolTouchListener(View.OnTouchListener touchListener) {
        // Null restores one-finger panning on a zoomed photo.
        this.toolTouchListener = touchListener;
    }

    @Override
    public void setLockMovement(boolean lockMovement) {
        // True stops both the scale detector and panning, and sends every gesture, pinches
        // included, to the tool listener. With no listener set, touches are consumed and nothing
        // moves.
        this.lockMovement = lockMovement;
    }

    @Override
    public void setFilterToolsBar(BrushSizePanel filterToolsPanel) {
        this.filterToolsBar = filterToolsPanel;
    }

    @Override
    public void setDetailToolsBar(ToolbarPanel toolbarPanel) {
        this.detailToolsBar = toolbarPanel;
    }

    @Override
    public void setIntensityLayout(RelativeLayout intensityLayout) {
        this.intensityLayout = intensityLayout;
    }

    @Override
    public void setHorizontalSeekBarLayout(RelativeLayout horizontalSeekBarLayout) {
        this.horizontalSeekBarLayout = horizontalSeekBarLayout;
    }

    @Override
    public void setTabBar(ConstraintLayout tabBar) {
        this.tabBar = tabBar;
    }
}
