package b.g.a;

import java.util.EnumSet;
import java.util.Set;

/**
 * Stand-in for Matisse's MimeType (scrambled name b.g.a.b_2), not the real library: the image
 * types handed to the system picker.
 */
public enum b_2 {
    JPEG("image/jpeg"),
    PNG("image/png"),
    GIF("image/gif"),
    BMP("image/x-ms-bmp"),
    WEBP("image/webp");

    final String mimeType;

    b_2(String mimeType) {
        this.mimeType = mimeType;
    }

    /** MimeType.ofImage() */
    public static Set<b_2> a() {
        return EnumSet.of(JPEG, PNG, GIF, BMP, WEBP);
    }
}
