/*
 * Gson model holding one string from the JSON key id. It has no setter, so the value arrives only
 * through reflection such as Gson.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.model;

import com.google.gson.annotations.SerializedName;

public class ImageId {
    @SerializedName("id")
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
