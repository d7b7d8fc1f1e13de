/*
 * Click handler holding an ImageView fixed at construction, so StartActivity.onImageClicked
 * receives both that image and the view actually tapped; meraAD.ADD_Chalao follows every click.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.activities;

import android.view.View;
import android.widget.ImageView;

public final class StartImageClickListener implements View.OnClickListener {
    private final StartActivity activity;
    private final ImageView imageView;

    public StartImageClickListener(StartActivity activity, ImageView imageView) {
        this.activity = activity;
        this.imageView = imageView;
    }

    @Override
    public final void onClick(View view) {
        activity.onImageClicked(imageView, view);
        activity.meraAD.ADD_Chalao();
    }
}
