/*
 * Provides the image loading that the Matisse picker asks for. Each method builds one Glide
 * request for a Uri and draws it into the given ImageView. Thumbnails are decoded as Bitmaps,
 * sized to a resizeX by resizeX square, center-cropped, and show the placeholder meanwhile. Full
 * images are scaled to fit within resizeX by resizeY at high priority. For example, a 4000 by 3000
 * photo shown with resizeX 300 is cropped to its central 3000 by 3000 area before scaling.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.picker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestOptions;
import com.zhihu.matisse.engine.ImageEngine;

public class GlideImageLoader implements ImageEngine {

    @Override
    public void loadThumbnail(Context context, int resizeX, Drawable placeholder, ImageView imageView, Uri uri) {
        RequestBuilder<Bitmap> request = Glide.with(context)
                .asBitmap();
        request.load(uri);
        RequestOptions options = new RequestOptions()
                .override(resizeX, resizeX)
                .placeholder(placeholder)
                .centerCrop();
        request.apply(options)
                .into(imageView);
    }

    @Override
    public void loadGifThumbnail(Context context, int resizeX, Drawable placeholder, ImageView imageView, Uri uri) {
        // asBitmap decodes the GIF as a still Bitmap, so the thumbnail does not animate. The
        // options match loadThumbnail.
        RequestBuilder<Bitmap> request = Glide.with(context)
                .asBitmap();
        request.load(uri);
        RequestOptions options = new RequestOptions()
                .override(resizeX, resizeX)
                .placeholder(placeholder)
                .centerCrop();
        request.apply(options)
                .into(imageView);

    }

    @Override
    public void loadGifImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        // Decoded as a GifDrawable, so the full-size view keeps the GIF's frames rather than a
        // still image.
        RequestBuilder<GifDrawable> request = Glide.with(context)
                .asGif();
        request.load(uri);
        RequestOptions options = new RequestOptions()
                .override(resizeX, resizeY)
                .priority(Priority.HIGH)
                .fitCenter();
        request.apply(options)
                .into(imageView);
    }

    /**
     * Without asBitmap or asGif, Glide chooses the decoded type itself and yields a Drawable.
     */
    @Override
    public void loadImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        // Same options as the other int overload, but load is called directly on the result of
        // with(context), with no call in between.
        Glide.with(context)
                .load(uri)
                .apply(new RequestOptions().override(resizeX, resizeY).priority(Priority.HIGH).fitCenter())
                .into(imageView);

    }
}
