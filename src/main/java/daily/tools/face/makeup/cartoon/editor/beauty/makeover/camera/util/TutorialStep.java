/*
 * Holds the settings for one highlighted view in a tutorial, which TutorialHelper.buildTutorial
 * reads through the getters. Everything except clickable is fixed at construction.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util;

import android.view.View;

public class TutorialStep {
    /**
     * Offsets default to 1 and padding to 0. buildTutorial passes these four values on only when
     * customOffset is true.
     */
    private int offsetX = 1;
    private int offsetY = 1;
    private int paddingX = 0;
    private int paddingY = 0;
    private View view;
    private String title;
    private String subtitle;
    private int shape;
    private int radius;
    private boolean animated = false;
    private boolean highlighted = false;
    private boolean clickable = false;
    private boolean customOffset = false;

    /**
     * Passes a radius of -1, which the full constructor turns into the default of 30.
     */
    public TutorialStep(View view, String title, String subtitle, int shape, boolean animated) {
        this(view, title, subtitle, shape, -1, animated);
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getRadius() {
        return radius;
    }

    public int getShape() {
        return shape;
    }

    public View getView() {
        return view;
    }

    public String getTitle() {
        return title;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public int getPaddingX() {
        return paddingX;
    }

    public int getPaddingY() {
        return paddingY;
    }

    public boolean isCustomOffset() {
        return customOffset;
    }

    public boolean isClickable() {
        return clickable;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public boolean isAnimated() {
        return animated;
    }

    public TutorialStep(View view, String title, String subtitle, int shape, int radius, boolean animated) {
        this.view = view;
        this.title = title;
        this.subtitle = subtitle;
        this.shape = shape;
        // -1 marks a missing radius. For example, new TutorialStep(v, t, s, shape, true) ends with
        // radius 30, while an explicit 12 is kept as 12.
        if (radius == -1) {
            this.radius = 30;
        } else {
            this.radius = radius;
        }
        this.animated = animated;
        highlighted = false;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }
}
