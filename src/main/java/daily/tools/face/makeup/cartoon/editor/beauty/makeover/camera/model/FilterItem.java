package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.model;

import b.b.b.v.c_2;

/**
 * One filter entry. The annotated fields have no setters. groupIndex, index and successful are set
 * only through the setters below.
 */
public class FilterItem {

    @c_2("order")
    private int order;

    @c_2("premium")
    private boolean premium;

    @c_2("thumb")
    private String thumb;

    @c_2("transform")
    private String transform;

    private int groupIndex;

    private int index;

    private boolean successful;

    public int getGroupIndex() {
        return groupIndex;
    }

    public int getIndex() {
        return index;
    }

    public String getThumb() {
        return thumb;
    }

    public String getTransform() {
        return transform;
    }

    public boolean isPremium() {
        return premium;
    }

    public boolean isSuccessful() {
        return successful;
    }

    @Override
    public String toString() {
        return "ArtBotItem{" +
                "\norder=" + order +
                "\n, premium=" + premium +
                "\n, thumb='" + thumb + '\'' +
                "\n, transform='" + transform + '\'' +
                "\n, groupIndex='" + groupIndex + '\'' +
                "\n, successful='" + successful + '\'' +
                "\n}" + '\n' + '\n';
    }

    public void setGroupIndex(int group) {
        this.groupIndex = group;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setSuccessful(boolean successful) {
        this.successful = successful;
    }

    public void reset() {

    }
}
