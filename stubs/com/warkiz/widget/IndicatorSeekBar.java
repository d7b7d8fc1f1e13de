package com.warkiz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Stand-in for IndicatorSeekBar (com.warkiz.widget), not the real library: a platform SeekBar
 * that hands its progress changes and touches to an OnSeekChangeListener. A negative minimum
 * (setMin) needs API 26.
 */
public class IndicatorSeekBar extends SeekBar {
    private OnSeekChangeListener listener;
    private boolean tickMarkInCenter;
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        tickPaint.setColor(0xFFBDBDBD);
        tickPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (listener != null) {
                    listener.onSeeking(new SeekParams(progress, fromUser));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStartTrackingTouch(IndicatorSeekBar.this);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onStopTrackingTouch(IndicatorSeekBar.this);
                }
            }
        });
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    public void setThumbDrawable(Drawable drawable) {
        setThumb(drawable);
    }

    /** Draws a tick mark in the middle of the track, e.g. at 0 of -50..50. */
    public void setTickMarkInCenter(boolean inCenter) {
        tickMarkInCenter = inCenter;
        invalidate();
    }

    /** The platform track always fills from its start; kept for the callers. */
    public void setStartPointInCenter(boolean inCenter) {
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        if (tickMarkInCenter) {
            float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
            float half = getHeight() / 4f;
            canvas.drawLine(x, getHeight() / 2f - half, x, getHeight() / 2f + half, tickPaint);
        }
        super.onDraw(canvas);
    }
}
