/*
 * Callback carrying a single float value whenever that value changes.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.listener;

public interface ValueListener {
    void onValueChanged(final float value);
}
