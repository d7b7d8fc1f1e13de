/*
 * A Runnable that, when run, calls deselectItem on the given FooterPanel with the stored position,
 * then calls meraAD.ADD_Chalao_Counter on that panel.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element;

final public class DelayedItemSelect implements Runnable {
    private final FooterPanel footerPanel;
    private final int position;

    public DelayedItemSelect(FooterPanel footerPanel, int position) {
        this.footerPanel = footerPanel;
        this.position = position;
    }

    @Override
    final public void run() {
        footerPanel.deselectItem(position);
        footerPanel.meraAD.ADD_Chalao_Counter();
    }
}
