/*
 * Wraps one Android view Animation per instance: the constructor picks the animation from the type
 * code, the setters adjust it, and start plays it on the view given at construction. An optional
 * Runnable runs from the animation's end callback. The static methods work on their own. slideDown
 * and slideUp use ViewPropertyAnimator translation, createToolbarAnimation builds a
 * TranslateAnimation for the caller to start, and clearAnimation removes a running view Animation.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import timber.log.Timber;

/**
 * View animations. The instance form plays one of three kinds on a view: BLINK (8) fades it out
 * and in twice, SHOW (9) pops it in from its centre, HIDE (10) shrinks and fades it away.
 * The static form slides bars and the editor toolbar.
 */
public class AnimationUtils {

    public static final int BLINK = 8;
    public static final int SHOW = 9;
    public static final int HIDE = 10;

    /**
     * Milliseconds shared by all three slide methods.
     */
    private static final long SLIDE_DURATION = 300;

    private final View view;
    private final Animation animation;
    /**
     * Read only when the animation ends, so it can be set or replaced after start.
     */
    private Runnable onEndAction;

    public AnimationUtils(View view, int type) {
        this.view = view;
        switch (type) {
            case BLINK: {
                // Goes from full opacity down to 0.2, so the view is never fully hidden.
                AlphaAnimation blink = new AlphaAnimation(1f, 0.2f);
                blink.setRepeatMode(Animation.REVERSE);
                // Three repeats in REVERSE mode play four runs (out, in, out, in), so the view
                // ends fully opaque.
                blink.setRepeatCount(3);
                animation = blink;
                break;
            }
            case HIDE: {
                // true makes the parts share the set's interpolator.
                AnimationSet hide = new AnimationSet(true);
                hide.addAnimation(new ScaleAnimation(1f, 0f, 1f, 0f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
                hide.addAnimation(new AlphaAnimation(1f, 0f));
                animation = hide;
                break;
            }
            case SHOW:
            // Any unknown type code falls back to SHOW.
            default: {
                AnimationSet show = new AnimationSet(true);
                show.addAnimation(new ScaleAnimation(0f, 1f, 0f, 1f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
                show.addAnimation(new AlphaAnimation(0f, 1f));
                animation = show;
                break;
            }
        }
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
            }

            @Override
            public void onAnimationEnd(Animation a) {
                // Null-checked because the action is optional.
                if (onEndAction != null) {
                    onEndAction.run();
                }
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }
        });
    }

    /** For BLINK this is one fade, so the whole blink takes four times as long. */
    public void setDuration(long durationMs) {
        // Only BLINK is a bare AlphaAnimation; SHOW and HIDE are sets. The value is split over
        // BLINK's four runs, so the whole blink lasts about durationMs: 800 gives four 200 ms
        // fades.
        if (animation instanceof AlphaAnimation) {
            animation.setDuration(durationMs / 4);
        } else {
            animation.setDuration(durationMs);
        }
    }

    public void setInterpolator(Interpolator interpolator) {
        animation.setInterpolator(interpolator);
    }

    public void setFillAfter(boolean fillAfter) {
        animation.setFillAfter(fillAfter);
    }

    public void setOnEndAction(Runnable action) {
        this.onEndAction = action;
    }

    public void start() {
        // Nothing plays until start is called.
        view.startAnimation(animation);
    }

    /**
     * Slides the editor's bottom toolbar down out of sight; it stays there (fill after) until
     * clearAnimation is called on it.
     */
    public static TranslateAnimation createToolbarAnimation(View toolbar) {
        TranslateAnimation slideDown = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
        slideDown.setDuration(SLIDE_DURATION);
        slideDown.setFillAfter(true);
        return slideDown;
    }

    public static void clearAnimation(View view) {
        view.clearAnimation();
    }

    /** Slides the bar down out of sight (its own height below its place). */
    public static void slideDown(View bar) {
        Timber.d("slideDown %s", bar);
        // Reads the height now, so a bar not yet laid out has height 0 and does not move; its
        // visibility is left unchanged.
        bar.animate().translationY(bar.getHeight()).setDuration(SLIDE_DURATION).start();
    }

    /** Slides the bar up from below into its place, where it stays visible. */
    public static void slideUp(View bar) {
        Timber.d("slideUp %s", bar);
        // Made visible first in case the bar was hidden.
        bar.setVisibility(View.VISIBLE);
        // Placed below its spot first so the move starts from out of sight, even if slideDown
        // never ran.
        bar.setTranslationY(bar.getHeight());
        bar.animate().translationY(0f).setDuration(SLIDE_DURATION).start();
    }
}
