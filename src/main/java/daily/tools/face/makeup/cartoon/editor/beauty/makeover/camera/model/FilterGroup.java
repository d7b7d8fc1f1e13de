package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.model;

import java.util.Map;

import b.b.b.v.c_2;

/**
 * Filters keyed by string. Order and thumbnail have no getters and are read only by toString.
 */
public class FilterGroup {
    @c_2("order")
    private int order;

    @c_2("thumbnail")
    private String thumbnail;

    @c_2("filters")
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
