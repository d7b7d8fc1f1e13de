/*
 * Drives a two-option face-slim picker, chin versus width, inside a given LinearLayout. The
 * constructor only stores the context, layout and listener; bindViews must run next to look up
 * both rows, fill their icons and titles, attach click handlers and highlight chin as the starting
 * choice. A tap on a row recolors both rows through updateTab and then notifies the listener. show
 * and hide only toggle the layout's visibility.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.element.beautify;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.R;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util.ImageTint;

import timber.log.Timber;

public class FaceSlimController {
    /**
     * Callbacks fire after the tapped row has been recolored; the controller keeps no selection
     * state beyond the colors it applied.
     */
    public interface FaceSlimListener {
        void onChinClicked();

        void onWidthClicked();
    }

    private Context context;
    private View rootView;
    private FaceSlimListener listener;

    public FaceSlimController(Context context, LinearLayout layout,
                              FaceSlimListener listener) {
        this.context = context;
        this.rootView = layout;
        this.listener = listener;
    }

    private int clickedColor;
    private int unclickedColor;

    private RelativeLayout rlChin;
    private RelativeLayout rlWidth;

    private ImageView icChin;
    private ImageView icWidth;

    private TextView titleFaceChin;
    private TextView titleFaceWidth;

    public void bindViews() {
        // Both colors are read here, so updateTab gives meaningful colors only after bindViews has
        // run.
        clickedColor = ContextCompat.getColor(context, R.color.slimClickedButton);
        unclickedColor = ContextCompat.getColor(context, R.color.slimUnclickedButton);

        rlChin = rootView.findViewById(R.id.rlFaceChin);
        rlWidth = rootView.findViewById(R.id.rlFaceWidth);

        // Both rows reuse the same child ids, so each icon and title is looked up inside its own
        // row rather than from the root.
        icChin = rlChin.findViewById(R.id.icon);
        titleFaceChin = rlChin.findViewById(R.id.title);

        icChin.setImageResource(R.drawable.icon_face_chin);
        titleFaceChin.setText(R.string.slim_face_chin);

        icWidth = rlWidth.findViewById(R.id.icon);
        titleFaceWidth = rlWidth.findViewById(R.id.title);

        icWidth.setImageResource(R.drawable.icon_face_width);
        titleFaceWidth.setText(R.string.slim_face_width);

        rlChin.setOnClickListener(view -> selectChin());
        rlWidth.setOnClickListener(view -> selectWidth());

        // Chin starts highlighted, but the listener is not called here; only taps notify it.
        updateTab(titleFaceChin, icChin, true);
        updateTab(titleFaceWidth, icWidth, false);
    }

    public void show() {
        rootView.setVisibility(View.VISIBLE);
    }

    private void selectChin() {
        updateTab(titleFaceChin, icChin, true);
        updateTab(titleFaceWidth, icWidth, false);

        // With a null listener the tab colors still change, and nothing else happens.
        if (listener != null) {
            listener.onChinClicked();
        }
    }

    private void selectWidth() {
        updateTab(titleFaceChin, icChin, false);
        updateTab(titleFaceWidth, icWidth, true);

        if (listener != null) {
            listener.onWidthClicked();
        }
    }

    /**
     * Picks the clicked or unclicked color and applies the same value to the icon tint and the
     * title text.
     */
    public void updateTab(TextView textView, ImageView icon, boolean clicked) {
        // Any exception here, such as views not yet bound, is caught and handed to Timber.e instead
        // of crashing the tap.
        try {
            int color;
            if (clicked) {
                color = clickedColor;
            } else {
                color = unclickedColor;
            }
            ImageTint.setTint(icon, color);
            textView.setTextColor(color);
        } catch (Exception ex) {
            Timber.e(ex);
        }
    }

    public void hide() {
        // INVISIBLE keeps the layout's space, unlike GONE, so surrounding views do not shift when
        // the picker is hidden.
        rootView.setVisibility(View.INVISIBLE);
    }
}
