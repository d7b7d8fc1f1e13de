/*
 * Only progress and fromUser; IndicatorSeekBar's SeekParams also carries progressFloat,
 * thumbPosition and tickText.
 */
package com.warkiz.widget;

/**
 * Stand-in for IndicatorSeekBar's SeekParams (com.warkiz.widget), not the real library: the
 * progress reported to OnSeekChangeListener.onSeeking.
 */
public class SeekParams {
    public final int progress;
    public final boolean fromUser;

    SeekParams(int progress, boolean fromUser) {
        this.progress = progress;
        this.fromUser = fromUser;
    }
}
