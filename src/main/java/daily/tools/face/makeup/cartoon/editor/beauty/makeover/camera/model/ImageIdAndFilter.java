package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.model;

import b.b.b.v.c_2;

/**
 * Pairs an image id with a filter name. Both are fixed at construction and have no getters.
 */
public class ImageIdAndFilter {

    @c_2("id")
    private String id;

    @c_2("filter")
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
