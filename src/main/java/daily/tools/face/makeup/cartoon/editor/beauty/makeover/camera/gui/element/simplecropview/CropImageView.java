/*
 * Shows a bitmap fitted and centred in the view, shades everything outside a crop frame, and lets
 * the user drag that frame within the image. layoutImage turns the bitmap and view sizes into
 * imageRect. frameFor turns imageRect and the chosen CropShape into the largest centred frame of
 * that ratio. onDraw paints from imageRect and shownFrame. frame is the real crop area, used by
 * touch and getCropRect, while shownFrame is what gets drawn and may lag behind it during a shape
 * animation. Every change of bitmap, size, shape or restored state must run layoutImage before
 * frameFor, since frameFor reads imageRect.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.simplecropview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.simplecropview.animation.AnimationCallback;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.simplecropview.animation.AnimationController;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.simplecropview.animation.ValueAnimatorController;

/**
 * Shows a bitmap fitted into the view with a crop frame over it. The shape starts as 1:1, the ratio
 * CropRatioAdapter shows selected first; with no crop shape the frame is the whole image; a shape
 * gives a frame of its ratio, centred and as large as fits in the image.
 * The frame can be dragged within the image. getCropRect gives the frame in the pixels of a bitmap
 * of the given size.
 */
public class CropImageView extends View {

    public enum CropShape {
        RATIO_1_1(1, 1),
        RATIO_2_3(2, 3),
        RATIO_3_2(3, 2),
        RATIO_4_3(4, 3),
        RATIO_16_9(16, 9),
        RATIO_9_16(9, 16),
        RATIO_3_4(3, 4),
        RATIO_4_5(4, 5),
        RATIO_5_4(5, 4),
        RATIO_1200_630(1200, 630),
        RATIO_853_1280(853, 1280),
        RATIO_1024_512(1024, 512);

        /**
         * These are ratio terms, not pixels; frameFor uses only width / height, so RATIO_16_9
         * gives 16 / 9 ≈ 1.78, and scaling both terms gives the same frame.
         */
        final int width;
        final int height;

        CropShape(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * When the guidelines show: always, only while the frame is dragged, or never.
     */
    public enum ScaleType {
        SHOW_ALWAYS,
        SHOW_ON_TOUCH,
        NOT_SHOW
    }

    /**
     * Length in milliseconds of the frame's move after setCropMode.
     */
    private static final int ANIMATION_MS = 150;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint shadePaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Where the bitmap is drawn, in view coordinates; empty while there is no bitmap or the view
     * has no size yet.
     */
    private final RectF imageRect = new RectF();
    /**
     * The crop frame in view coordinates; frameFor and the drag clamp both keep it inside
     * imageRect.
     */
    private final RectF frame = new RectF();
    /**
     * The frame as drawn; it follows frame, over an animation after a change of shape.
     */
    private final RectF shownFrame = new RectF();
    /**
     * Reused on every draw to build the shaded area around the frame.
     */
    private final Path shade = new Path();
    private final AnimationController animator = new ValueAnimatorController(new DecelerateInterpolator());

    private Bitmap bitmap;
    private CropShape cropShape = CropShape.RATIO_1_1;
    private ScaleType guidelineMode = ScaleType.SHOW_ALWAYS;
    private boolean touchEnabled = true;
    /**
     * True only between an ACTION_DOWN inside frame and the next UP or CANCEL.
     */
    private boolean dragging;
    /**
     * Finger position at the last handled event; each MOVE shifts the frame by the difference from
     * it.
     */
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stroke widths are given in dp and multiplied by the density, so lines keep their size
        // across screens.
        float density = context.getResources().getDisplayMetrics().density;
        shadePaint.setColor(0xAA000000);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setColor(Color.WHITE);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setStrokeWidth(density);
        guidePaint.setColor(0x99FFFFFF);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // imageRect must be laid out before frameFor reads it. The frame jumps to the shape's
        // default place without animation, dropping any earlier drag. If the view has no size yet,
        // the frame stays empty until onSizeChanged recomputes both.
        layoutImage();
        frame.set(frameFor(cropShape));
        shownFrame.set(frame);
        invalidate();
    }

    /**
     * Moves the frame to the shape's ratio over a short animation.
     */
    public void setCropMode(CropShape shape) {
        this.cropShape = shape;
        // Starting from the drawn frame rather than frame lets a second call during an animation
        // continue smoothly from where the frame is shown.
        final RectF from = new RectF(shownFrame);
        final RectF to = frameFor(shape);
        // frame takes the target at once, so getCropRect and touch already use the new shape while
        // it is still animating. A null shape gives the whole image.
        frame.set(to);
        animator.setListener(new AnimationCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onUpdate(float ratio) {
                // Each edge is blended linearly: with from.left 0, to.left 100 and ratio 0.5, the
                // left edge is drawn at 50.
                shownFrame.set(from.left + (to.left - from.left) * ratio, from.top + (to.top - from.top) * ratio,
                        from.right + (to.right - from.right) * ratio, from.bottom + (to.bottom - from.bottom) * ratio);
                invalidate();
            }

            @Override
            public void onEnd() {
                // Snaps to frame rather than to, so the drawn frame ends on the real crop area
                // even if it was dragged while animating.
                shownFrame.set(frame);
                invalidate();
            }
        });
        animator.start(ANIMATION_MS);
    }

    /**
     * The frame in the pixels of a bitmap of bitmapWidth x bitmapHeight shown as this image.
     */
    public Rect getCropRect(int bitmapWidth, int bitmapHeight) {
        // Before layout there is nothing to map, so the whole bitmap is returned.
        if (imageRect.width() <= 0 || imageRect.height() <= 0) {
            return new Rect(0, 0, bitmapWidth, bitmapHeight);
        }
        // Scale from view to bitmap per axis: an image shown 500 px wide for a 1000 px bitmap
        // gives scaleX 2, so a frame edge 50 px from imageRect.left maps to pixel 100.
        float scaleX = bitmapWidth / imageRect.width();
        float scaleY = bitmapHeight / imageRect.height();
        // Uses frame, not shownFrame, and clamps to the bitmap bounds so rounding never yields a
        // pixel outside it.
        return new Rect(
                Math.max(0, Math.round((frame.left - imageRect.left) * scaleX)),
                Math.max(0, Math.round((frame.top - imageRect.top) * scaleY)),
                Math.min(bitmapWidth, Math.round((frame.right - imageRect.left) * scaleX)),
                Math.min(bitmapHeight, Math.round((frame.bottom - imageRect.top) * scaleY)));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size re-fits the image and recentres the frame, so a dragged position is lost.
        layoutImage();
        frame.set(frameFor(cropShape));
        shownFrame.set(frame);
    }

    private void layoutImage() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            imageRect.setEmpty();
            return;
        }
        // The smaller of the two scales fits the whole bitmap: a 2000x1000 bitmap in a 1080x1920
        // view scales by 0.54 to 1080x540, centred with its top at (1920 - 540) / 2 = 690.
        float scale = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
        float width = bitmap.getWidth() * scale;
        float height = bitmap.getHeight() * scale;
        float left = (getWidth() - width) / 2f;
        float top = (getHeight() - height) / 2f;
        imageRect.set(left, top, left + width, top + height);
    }

    private RectF frameFor(CropShape shape) {
        // Returns a new RectF each time, so callers may keep or change it; a null shape or an
        // empty image gives a copy of imageRect.
        if (shape == null || imageRect.isEmpty()) {
            return new RectF(imageRect);
        }
        float ratio = shape.width / (float) shape.height;
        float width = imageRect.width();
        // Tries the full image width first and falls back to the full height when the result is
        // too tall: a 1:1 frame in a 1080x540 image becomes 540x540, with its left edge at 540 -
        // 270 = 270.
        float height = width / ratio;
        if (height > imageRect.height()) {
            height = imageRect.height();
            width = height * ratio;
        }
        float left = imageRect.centerX() - width / 2f;
        float top = imageRect.centerY() - height / 2f;
        return new RectF(left, top, left + width, top + height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || bitmap.isRecycled() || imageRect.isEmpty()) {
            return;
        }
        // A null source rect draws the whole bitmap scaled into imageRect.
        canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);
        shade.reset();
        // With even-odd fill the area inside both rectangles is left out, so only the part of the
        // image outside shownFrame is shaded.
        shade.setFillType(Path.FillType.EVEN_ODD);
        shade.addRect(imageRect, Path.Direction.CW);
        shade.addRect(shownFrame, Path.Direction.CW);
        canvas.drawPath(shade, shadePaint);
        if (guidelineMode == ScaleType.SHOW_ALWAYS || (guidelineMode == ScaleType.SHOW_ON_TOUCH && dragging)) {
            // i = 1 and 2 give the two lines at one third and two thirds in each direction.
            for (int i = 1; i < 3; i++) {
                float x = shownFrame.left + shownFrame.width() * i / 3f;
                float y = shownFrame.top + shownFrame.height() * i / 3f;
                canvas.drawLine(x, shownFrame.top, x, shownFrame.bottom, guidePaint);
                canvas.drawLine(shownFrame.left, y, shownFrame.right, y, guidePaint);
            }
        }
        // Drawn last so the border lies over the shade and the guidelines.
        canvas.drawRect(shownFrame, framePaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the parent handle the gesture.
        if (!touchEnabled || bitmap == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The hit test uses frame, not shownFrame; returning false for a touch outside it
                // means the view is not sent the rest of that gesture.
                dragging = frame.contains(event.getX(), event.getY());
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // dx is clamped to the room left on each side: with imageRect.left 0,
                    // frame.left 10 and a finger move of -30, dx becomes -10 and the frame stops
                    // at the edge.
                    float dx = Math.max(imageRect.left - frame.left, Math.min(event.getX() - lastX, imageRect.right - frame.right));
                    float dy = Math.max(imageRect.top - frame.top, Math.min(event.getY() - lastY, imageRect.bottom - frame.bottom));
                    frame.offset(dx, dy);
                    shownFrame.set(frame);
                    // The raw finger position is kept even when the move was clamped, so moving
                    // back moves the frame at once.
                    lastX = event.getX();
                    lastY = event.getY();
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The redraw hides guidelines that show only while dragging.
                dragging = false;
                invalidate();
                return true;
        }
        return true;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        SavedState state = new SavedState(super.onSaveInstanceState());
        // Only the settings are saved, not the frame; on restore the frame is recomputed from the
        // shape and centred again.
        state.cropShape = cropShape;
        state.guidelineMode = guidelineMode;
        state.touchEnabled = touchEnabled;
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState saved = (SavedState) state;
        super.onRestoreInstanceState(saved.getSuperState());
        cropShape = saved.cropShape;
        guidelineMode = saved.guidelineMode;
        touchEnabled = saved.touchEnabled;
        // If imageRect is still empty here, the frame stays empty until the next layoutImage and
        // frameFor.
        frame.set(frameFor(cropShape));
        shownFrame.set(frame);
        invalidate();
    }
}
