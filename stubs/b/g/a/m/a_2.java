package b.g.a.m;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

/**
 * Stand-in for Matisse's ImageEngine (scrambled name b.g.a.m.a_2), not the real library. The
 * system picker draws its own thumbnails, so nothing calls these here.
 */
public interface a_2 {
    /** loadThumbnail */
    void a(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri);

    /** loadGifThumbnail */
    void b(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri);

    /** loadGifImage */
    void a(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri);

    /** loadImage */
    void b(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri);
}
