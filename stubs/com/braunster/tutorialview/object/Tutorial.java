package com.braunster.tutorialview.object;

import java.io.Serializable;

/**
 * Stand-in for TutorialView's Tutorial (com.braunster.tutorialview), not the real library: one
 * step as built by b_2 and shown by com.braunster.tutorialview.g_2.
 */
public class Tutorial implements Serializable {
    public String title;
    public String info;
    public String gotItText;
    public String skipText;
    public int backgroundColor;
    public int textColor;
    public b_2.a_2 position;
    /** Vertical centre of the surrounded view on screen, or -1 when there is none. */
    public int targetCenterY = -1;
    public long animationDuration;
}
