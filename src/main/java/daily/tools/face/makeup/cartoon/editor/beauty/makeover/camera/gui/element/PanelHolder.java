/*
 * Declares an empty class whose constructor accepts a FooterPanel without keeping it.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element;

public class PanelHolder {

    public PanelHolder(FooterPanel footer) {
    }
}
