/*
 * A custom View that draws its own bar and handles its own touches. positionOf maps a value to an
 * x coordinate: onDraw uses it for the track, fill and thumb, and onTouchEvent inverts it to turn
 * a touch x back into a value. setValue and setMax clamp to -max..max and redraw without notifying
 * anyone. Only touches call the listener, always with fromUser true.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.filters.photometry.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A seek bar whose start point is its middle: the value runs from -max on the left through 0 in
 * the middle to +max on the right, and the filled part of the track runs from the middle to the
 * thumb.
 */
public class StartPointSeekBar extends View {

    public interface OnSeekBarChangeListener {
        void onValueChanged(StartPointSeekBar bar, int value, boolean fromUser);
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Also insets the track by this radius at both ends, so the thumb stays fully inside the view
     * at -max and max.
     */
    private final float thumbRadius;
    /**
     * Must stay above 0, since positionOf and the touch mapping divide by 2 × max.
     */
    private int max = 100;
    private int value;
    /**
     * Optional: with null, touches still move the thumb but nobody is told.
     */
    private OnSeekBarChangeListener listener;

    public StartPointSeekBar(Context context) {
        this(context, null);
    }

    public StartPointSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        thumbRadius = 9 * density;
        trackPaint.setColor(Color.LTGRAY);
        trackPaint.setStrokeWidth(2 * density);
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStrokeWidth(3 * density);
        thumbPaint.setColor(Color.WHITE);
    }

    /**
     * Re-clamps the current value, so shrinking max from 100 to 50 turns 80 into 50 without
     * notifying.
     */
    public void setMax(int max) {
        this.max = max;
        setValue(value);
    }

    public int getMax() {
        return max;
    }

    /**
     * Out-of-range input is clamped rather than rejected, and the listener is not called.
     */
    public void setValue(int value) {
        this.value = Math.max(-max, Math.min(value, max));
        invalidate();
    }

    public int getValue() {
        return value;
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Example: a 300 px view with no padding and thumbRadius 27 (density 3) gives left 27 and
     * right 273, so value 0 with max 100 sits at 150.
     */
    private float positionOf(int value) {
        float left = getPaddingLeft() + thumbRadius;
        float right = getWidth() - getPaddingRight() - thumbRadius;
        return left + (right - left) * (value + max) / (2f * max);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() / 2f;
        // Draw order matters: the track first, then the fill over it, then the thumb on top.
        canvas.drawLine(positionOf(-max), y, positionOf(max), y, trackPaint);
        float thumb = positionOf(value);
        // The fill runs from the middle to the thumb, so negative values fill leftwards.
        canvas.drawLine(positionOf(0), y, thumb, y, fillPaint);
        canvas.drawCircle(thumb, y, thumbRadius, thumbPaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Stops a scrolling parent from taking over the drag; this is released again on up
                // or cancel.
                getParent().requestDisallowInterceptTouchEvent(true);
                float left = positionOf(-max);
                float right = positionOf(max);
                // Inverts positionOf: a touch at the left inset gives fraction 0 and value -max.
                // Touches beyond the ends give fractions outside 0..1, which are clamped next.
                float fraction = (event.getX() - left) / (right - left);
                int newValue = Math.round(fraction * 2f * max - max);
                newValue = Math.max(-max, Math.min(newValue, max));
                // The listener fires only when the rounded value changes, so a drag within one
                // step sends nothing.
                if (newValue != value) {
                    value = newValue;
                    invalidate();
                    if (listener != null) {
                        listener.onValueChanged(this, value, true);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
        }
        // Other actions, such as a second pointer, are consumed too, so the gesture stays with
        // this view.
        return true;
    }
}
