/*
 * Plays one feedback animation with ViewPropertyAnimator: the label is recoloured and fades in
 * over 300 ms, the icon grows to 1.3 and shrinks back in two 150 ms steps, and the item fades to
 * 0.8 alpha. The views keep their end state, and the item is not disabled here.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.R;

/**
 * Marks a share-list item as saved: the icon pops, the label fades in in the accent colour and the
 * item dims a little, as it is now disabled.
 */
public class SaveAnimator {

    private static final long STEP_MS = 150;

    public static void animateSave(Context context, RelativeLayout item, ImageView icon, TextView label) {
        label.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
        label.setAlpha(0f);
        label.animate().alpha(1f).setDuration(2 * STEP_MS).start();
        // withEndAction starts the shrink only once the grow has ended, giving the two-step pop.
        icon.animate().scaleX(1.3f).scaleY(1.3f).setDuration(STEP_MS)
                .withEndAction(() -> icon.animate().scaleX(1f).scaleY(1f).setDuration(STEP_MS).start())
                .start();
        item.animate().alpha(0.8f).setDuration(2 * STEP_MS).start();
    }
}
