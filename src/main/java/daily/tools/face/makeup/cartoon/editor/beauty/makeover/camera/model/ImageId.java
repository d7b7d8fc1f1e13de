package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.model;

import b.b.b.v.c_2;

/**
 * Holds one string id. Nothing in this class assigns it.
 */
public class ImageId {
    @c_2("id")
    private String id;

    public ImageId() {

    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return "ImageId{" +
                "id='" + id + '\'' +
                '}';
    }
}
