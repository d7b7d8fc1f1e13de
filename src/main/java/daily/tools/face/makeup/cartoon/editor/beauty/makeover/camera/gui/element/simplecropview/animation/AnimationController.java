package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.simplecropview.animation;

/**
 * An interface providing methods to controll the key animations
 */
public interface AnimationController {
    
    /**
     * Conduct the animation
     * @param duration the duration of the animation
     */
    void start(long duration);
    
    /**
     * Abort the animation
     */
    void cancel();
    /**
     * Set the animation listener
     * @param listener the callback of the animation listener
     */
    void setListener(AnimationCallback listener);
}
