package com.braunster.tutorialview.object;

import android.view.View;

/**
 * Stand-in for TutorialView's TutorialBuilder, not the real library.
 * Title, text, colours, button texts, side and fade time reach the screen; the highlight shape,
 * radius, padding, offsets, highlight colour and flags are accepted and not drawn.
 */
public class TutorialBuilder {

    /** Which side of the screen the step's text is placed on. */
    public enum Position {
        RIGHT,
        LEFT
    }

    private final Tutorial tutorial = new Tutorial();

    public void setTitle(String title) {
        tutorial.title = title;
    }

    /** The text goes on the other half of the screen. */
    public void setViewToSurround(View view, int shape) {
        if (view != null) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            tutorial.targetCenterY = location[1] + view.getHeight() / 2;
        }
    }

    public void setInfoText(String info) {
        tutorial.info = info;
    }

    public void setBackgroundColor(int color) {
        tutorial.backgroundColor = color;
    }

    public void setTextColor(int color) {
        tutorial.textColor = color;
    }

    public void setCustomRadius(int radius) {
    }

    public void setPosition(Position position) {
        tutorial.position = position;
    }

    /** Fade-in time of the step (ms). */
    public void setAnimationDuration(long duration) {
        tutorial.animationDuration = duration;
    }

    public void setPaddingY(float padding) {
    }

    public void setPaddingX(float padding) {
    }

    public void setOffsetX(int offset) {
    }

    public void setOffsetY(int offset) {
    }

    public void setHighlightColor(int highlight) {
    }

    public void setAnimationFlags(int flags) {
    }

    public void setClickableFlags(int flags) {
    }

    /** Text of the next / got-it button. */
    public void setTutorialGotItText(String text) {
        tutorial.gotItText = text;
    }

    public void setSkipText(String text) {
        tutorial.skipText = text;
    }

    public Tutorial build() {
        return tutorial;
    }
}
