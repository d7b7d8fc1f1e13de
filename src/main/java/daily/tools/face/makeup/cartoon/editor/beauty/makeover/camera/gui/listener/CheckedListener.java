/*
 * Callback that hands over a whole boolean array of checked states in one call.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.listener;

public interface CheckedListener {
    void onCheckedChanged(boolean[] checks);
}
