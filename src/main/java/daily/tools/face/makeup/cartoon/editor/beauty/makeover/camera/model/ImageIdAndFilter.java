/*
 * Pairs an image id with a filter name under the JSON keys id and filter. Both are set in the
 * constructor and have no getters or setters.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.model;

import com.google.gson.annotations.SerializedName;

public class ImageIdAndFilter {

    @SerializedName("id")
    private String id;

    @SerializedName("filter")
    private String filter;

    public ImageIdAndFilter(String id, String filter) {
        this.id = id;
        this.filter = filter;
    }

    @Override
    public String toString() {
        return "ImageIdAndFilter{" +
                "id='" + id + '\'' +
                ", filter='" + filter + '\'' +
                '}';
    }
}
