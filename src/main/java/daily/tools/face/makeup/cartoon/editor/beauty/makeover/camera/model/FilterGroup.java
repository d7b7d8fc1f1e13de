/*
 * Gson model for a filter group read from the JSON keys order, thumbnail and filters. filters maps
 * string keys to FilterItem entries and is the only field with a getter.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.model;

import java.util.Map;

import com.google.gson.annotations.SerializedName;

public class FilterGroup {
    @SerializedName("order")
    private int order;

    @SerializedName("thumbnail")
    private String thumbnail;

    @SerializedName("filters")
    private Map<String, FilterItem> filters;

    public Map<String, FilterItem> getFilters() {
        return filters;
    }

    @Override
    public String toString() {
        return "ArtBotGroup{" +
                "\nthumbnail='" + thumbnail + '\'' +
                "\n, order=" + order +
                "\n, filters=\n" +
                "\n" + filters +
                "\n}" + '\n' + '\n';
    }
}
