/*
 * Callback asked to load the image at a path into a given ImageView.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.listener;

import android.widget.ImageView;

public interface ImageLoader {
    void loadImage(final String imagePath, final ImageView imageView);
}
