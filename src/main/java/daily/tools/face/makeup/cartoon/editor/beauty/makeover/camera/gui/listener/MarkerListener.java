/*
 * Marker interface with no methods; it declares nothing to implement.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.listener;

public interface MarkerListener {
}
