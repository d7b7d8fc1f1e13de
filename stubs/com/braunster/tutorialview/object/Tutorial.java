package com.braunster.tutorialview.object;

import java.io.Serializable;

/**
 * Stand-in for TutorialView's Tutorial (com.braunster.tutorialview), not the real library: one
 * step as built by TutorialBuilder and shown by com.braunster.tutorialview.TutorialActivity.
 */
public class Tutorial implements Serializable {
    public String title;
    public String info;
    public String gotItText;
    public String skipText;
    public int backgroundColor;
    public int textColor;
    public TutorialBuilder.Position position;
    /** Vertical centre of the surrounded view on screen, or -1 when there is none. */
    public int targetCenterY = -1;
    public long animationDuration;
}
