package com.warkiz.widget;

/**
 * Stand-in for IndicatorSeekBar's listener (com.warkiz.widget), not the real library. a and b are
 * the scrambled names of onStartTrackingTouch and onStopTrackingTouch.
 */
public interface OnSeekChangeListener {
    void onSeeking(SeekParams seekParams);

    void a(IndicatorSeekBar seekBar);

    void b(IndicatorSeekBar seekBar);
}
