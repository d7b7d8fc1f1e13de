/*
 * Immutable crop-strip entry: name, ratio text and icon are set once in the constructor and only
 * read afterwards.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.tab;

/**
 * One entry of the crop screen's strip: a ratio such as "16:9", or a rotate or mirror action, whose
 * ratio is null.
 */
public class CropItem {
    private String name;
    private String ratio;
    private int icon;

    public CropItem(String name, String ratio, int icon) {
        this.name = name;
        this.ratio = ratio;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public String getRatio() {
        return ratio;
    }

    public int getIcon() {
        return icon;
    }
}
