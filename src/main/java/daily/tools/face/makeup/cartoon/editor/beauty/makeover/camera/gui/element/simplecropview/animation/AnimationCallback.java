/*
 * Callbacks for an animation's start, each progress ratio, and its end.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.simplecropview.animation;

public interface AnimationCallback {
    void onStart();
    void onUpdate(float ratio);
    void onEnd();
}
