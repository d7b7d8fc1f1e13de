/*
 * A single-method callback, usable as a lambda, that delivers the chosen index.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.face.tracking;

/**
 * Receives the index of the colour or style the user picked.
 */
public interface IntCallback {
    void onIntValue(int value);
}
