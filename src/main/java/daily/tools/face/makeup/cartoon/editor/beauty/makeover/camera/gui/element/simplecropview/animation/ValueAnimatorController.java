/*
 * Drives an animation with a ValueAnimator running from 0 to 1 and passes its lifecycle on to an
 * AnimationCallback. This object registers itself as both the listener and the update listener.
 * The callback's start, per-frame ratio and end therefore arrive through the Animator callbacks,
 * not directly from start or cancel.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.simplecropview.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.view.animation.Interpolator;

/**
 * An implementation of {@link AnimationController}
 * This implementation uses {@link android.animation.ValueAnimator}.
 */
@TargetApi(14)
public class ValueAnimatorController implements AnimationController, 
Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {
    
    private ValueAnimator animator;
    private AnimationCallback listener = new AnimationCallback() {
        @Override
        public void onStart() {
            
        }

        @Override
        public void onUpdate(float ratio) {
            
        }

        @Override
        public void onEnd() {
            
        }
    };

    public ValueAnimatorController(Interpolator interpolator) {
        // The interpolator is fixed here; each start only changes the duration, and negative
        // values become 150 ms.
        animator = ValueAnimator.ofFloat(0, 1);
        animator.addListener(this);
        animator.addUpdateListener(this);
        animator.setInterpolator(interpolator);
        
    }

    @Override
    public void start(long duration) {
        if(duration >= 0){
            animator.setDuration(duration);
        }else{
            animator.setDuration(150);
        }
        animator.start();
    }

    @Override
    public void onAnimationStart(Animator animation) {
        listener.onStart();
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        listener.onEnd();
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // ValueAnimator.cancel on a running animation calls onAnimationCancel and then
        // onAnimationEnd, so both paths reach listener.onEnd.
        listener.onEnd();
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // With a 0-to-1 range, the animated fraction equals the interpolated progress that is
        // passed on as the ratio.
        listener.onUpdate(animation.getAnimatedFraction());
    }

    @Override
    public void cancel() {
        animator.cancel();
    }

    @Override
    public void setListener(AnimationCallback listener) {
        if(listener != null){
            this.listener = listener;
        }
    }

}
