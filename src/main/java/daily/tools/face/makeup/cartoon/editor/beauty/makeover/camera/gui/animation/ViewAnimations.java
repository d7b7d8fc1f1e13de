/*
 * Static helpers that use two animation systems. The fades use AlphaAnimation, which changes only
 * how the view is drawn. The scale helpers use ViewPropertyAnimator, which changes the view's real
 * scale properties.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.animation;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;

/**
 * Short view animations for the tool screens.
 */
public class ViewAnimations {
    /**
     * 300 ms, used by every helper except fadeOutWithDuration.
     */
    private static final int DURATION = 300;

    /**
     * Fades the view out over duration ms and leaves it INVISIBLE; setting it VISIBLE shows it
     * again at full alpha.
     */
    public static void fadeOutWithDuration(View view, int duration) {
        AlphaAnimation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(duration);
        view.startAnimation(animation);
        // Visibility changes at once; the attached animation keeps drawing the fade until it ends.
        view.setVisibility(View.INVISIBLE);
    }

    /**
     * Only animates: without fillAfter the view returns to full alpha when the animation ends, and
     * its visibility is unchanged.
     */
    public static void fadeOut(View view) {
        AlphaAnimation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(DURATION);
        view.startAnimation(animation);
    }

    /**
     * Shows the view: it grows from nothing past its size and settles.
     */
    public static void scaleOutOvershoot(View view) {
        // Scale is zeroed before the animation starts so the first frame shows nothing, even if
        // the view was already visible at full size.
        view.setVisibility(View.VISIBLE);
        view.setScaleX(0f);
        view.setScaleY(0f);
        view.animate().scaleX(1f).scaleY(1f).setDuration(DURATION)
                .setInterpolator(new OvershootInterpolator()).start();
    }

    /**
     * Hides the view: it draws back, then shrinks to nothing.
     */
    public static void scaleOutAnticipate(View view) {
        // Visibility stays VISIBLE at scale 0; a later scaleOutOvershoot resets the scale itself.
        view.animate().scaleX(0f).scaleY(0f).setDuration(DURATION)
                .setInterpolator(new AnticipateInterpolator()).start();
    }
}
