/*
 * Gson model for one filter. Order, premium flag, thumbnail and transform come from JSON, while
 * group index, index and a success flag are set through setters.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.model;

import com.google.gson.annotations.SerializedName;

public class FilterItem {

    @SerializedName("order")
    private int order;

    @SerializedName("premium")
    private boolean premium;

    @SerializedName("thumb")
    private String thumb;

    @SerializedName("transform")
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
        // The text includes every field except index.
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

    /**
     * Empty; it changes no field.
     */
    public void reset() {

    }
}
