package com.braunster.tutorialview.object;

import android.view.View;

/**
 * Stand-in for TutorialView's TutorialBuilder (scrambled name object.b_2), not the real library.
 * Title, text, colours, button texts, side and fade time reach the screen; the highlight shape,
 * radius, padding, offsets, highlight colour and flags are accepted and not drawn.
 */
public class b_2 {

    /** Which side of the screen the step's text is placed on. */
    public enum a_2 {
        RIGHT,
        LEFT
    }

    private final Tutorial tutorial = new Tutorial();

    /** title */
    public void d(String title) {
        tutorial.title = title;
    }

    /** the view to surround, and the highlight shape; the text goes on the other half of the screen */
    public void a(View view, int shape) {
        if (view != null) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            tutorial.targetCenterY = location[1] + view.getHeight() / 2;
        }
    }

    /** info text */
    public void b(String info) {
        tutorial.info = info;
    }

    /** background colour */
    public void a(int color) {
        tutorial.backgroundColor = color;
    }

    /** text colour */
    public void f(int color) {
        tutorial.textColor = color;
    }

    /** highlight radius */
    public void h(int radius) {
    }

    public void a(a_2 position) {
        tutorial.position = position;
    }

    /** fade-in time of the step (ms) */
    public void a(long duration) {
        tutorial.animationDuration = duration;
    }

    /** padding Y */
    public void b(float padding) {
    }

    /** padding X */
    public void a(float padding) {
    }

    /** offset X */
    public void b(int offset) {
    }

    /** offset Y */
    public void c(int offset) {
    }

    /** highlight colour */
    public void e(int highlight) {
    }

    /** animation flags */
    public void g(int flags) {
    }

    /** clickable flags */
    public void d(int flags) {
    }

    /** text of the next / got-it button */
    public void a(String text) {
        tutorial.gotItText = text;
    }

    /** text of the skip button */
    public void c(String text) {
        tutorial.skipText = text;
    }

    /** build */
    public Tutorial a() {
        return tutorial;
    }
}
