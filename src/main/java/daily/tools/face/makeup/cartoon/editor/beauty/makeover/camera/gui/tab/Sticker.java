/*
 * Mutable bean with a single name, which is null until setName runs.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.tab;

/**
 * One sticker of a category. The name is the sticker's image address, which the grid loads and
 * reports when tapped.
 */
public class Sticker {
    private String name;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
