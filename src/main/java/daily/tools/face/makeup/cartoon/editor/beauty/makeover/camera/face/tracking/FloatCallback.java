/*
 * A single-method callback, so a lambda can serve as the intensity listener.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.face.tracking;

/**
 * Receives the intensity slider value (0..1).
 */
public interface FloatCallback {
    void onFloatValue(float value);
}
