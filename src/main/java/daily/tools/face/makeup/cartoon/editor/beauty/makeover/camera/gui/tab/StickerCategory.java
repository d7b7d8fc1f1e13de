/*
 * Mutable bean with a name and an icon, both null until their setters run.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.tab;

/**
 * A sticker category: its name (the JSON key, also shown as its title) and its icon address.
 */
public class StickerCategory {
    private String name;
    private String icon;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIcon() {
        return icon;
    }
}
