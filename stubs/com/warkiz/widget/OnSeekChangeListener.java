package com.warkiz.widget;

/**
 * Stand-in for IndicatorSeekBar's listener (com.warkiz.widget), not the real library.
 */
public interface OnSeekChangeListener {
    void onSeeking(SeekParams seekParams);

    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}
