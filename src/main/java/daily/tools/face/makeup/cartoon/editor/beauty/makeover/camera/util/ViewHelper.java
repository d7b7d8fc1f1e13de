/*
 * Small view utilities: a brief disable that absorbs repeated taps, percent-layout adjustments for
 * views inside a PercentRelativeLayout, a custom toast placed next to a view, and selected or
 * deselected tinting of a label and icon pair.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.percentlayout.widget.PercentRelativeLayout;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.R;

import timber.log.Timber;

public class ViewHelper {

    /**
     * The view stays disabled for 200 ms, then re-enables itself through a runnable posted on the
     * view.
     */
    public static void disableBriefly(View view) {
        view.setEnabled(false);

        view.postDelayed(() -> view.setEnabled(true), 200);
    }

    /**
     * Takes a whole percentage and stores it as a fraction, so 15 becomes 0.15. The params are
     * changed in place and returned; this method does not call setLayoutParams.
     */
    public static PercentRelativeLayout.LayoutParams applyBottomMarginPercent(float bottomMarginPercent, View view) {
        PercentRelativeLayout.LayoutParams params = (PercentRelativeLayout.LayoutParams) view.getLayoutParams();
        params.getPercentLayoutInfo().bottomMarginPercent = bottomMarginPercent * 0.01f;

        return params;
    }

    /**
     * Unlike applyBottomMarginPercent, this uses heightPercent as given, so 0.5 means half the
     * parent's height. Both casts throw ClassCastException if the view's params are not
     * PercentRelativeLayout params.
     */
    public static void applyHeightPercent(View view, float heightPercent) {
        PercentRelativeLayout.LayoutParams params = (PercentRelativeLayout.LayoutParams) view.getLayoutParams();
        params.getPercentLayoutInfo().heightPercent = heightPercent;
        view.setLayoutParams(params);
    }

    /**
     * context must be an Activity because of the cast below. view must already be laid out
     * for its location and size to be meaningful.
     */
    public static void showToastNearView(View view, String text, Context context) {
        int[] location = new int[2];
        Rect visibleRect = new Rect();

        view.getLocationOnScreen(location);
        view.getWindowVisibleDisplayFrame(visibleRect);

        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();
        // x and y are the view's center in screen coordinates.
        int y = location[1] + viewHeight / 2;
        int x = location[0] + viewWidth / 2;

        boolean isRightToLeft = context.getResources().getBoolean(R.bool.is_right_to_left);

        Timber.i("isRightToLeft %s", isRightToLeft);

        // In left-to-right layouts the END gravity measures x from the right edge, so x is
        // mirrored. For example, a 1080 px screen with a center at 200 gives x = 880, which puts
        // the toast's right edge at the view's center.
        if (!isRightToLeft) {
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            x = screenWidth - x;
        }

        // create the custom toast
        Activity activity = (Activity) context;
        LayoutInflater inflater = activity.getLayoutInflater();
        ViewGroup container = activity.findViewById(R.id.custom_toast_container);
        View layout = inflater.inflate(R.layout.custom_toast, container);
        TextView toastTextView = layout.findViewById(R.id.toast_text);
        toastTextView.setText(text);

        Timber.d("view long clicked: %s", view.getClass().getSimpleName());
        Drawable background = ContextCompat.getDrawable(context, R.drawable.bg_hint);
        int toastBackgroundColor = ContextCompat.getColor(context, R.color.hint_toast_color);

        // Cancel and back hints get the button color; every other text gets the hint toast color.
        // A missing drawable leaves the text view without a background.
        if (background != null) {
            if (text.equals(context.getString(R.string.cancel)) || text.equals(context.getString(R.string.back))) {
                int buttonColor = ContextCompat.getColor(context, R.color.button_color);
                background.setTint(buttonColor);
            } else {
                background.setTint(toastBackgroundColor);
            }
        }

        toastTextView.setBackground(background);

        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.setView(layout);

        // When the view's center lies within the visible frame's height, the toast sits just below
        // the view. Its y is the view's bottom edge minus the frame's top inset, which converts
        // screen y to window y. Otherwise the toast goes to the bottom center, lifted by the
        // view's height.
        if (y < visibleRect.height()) {
            toast.setGravity(Gravity.TOP | Gravity.END, x, location[1] + viewHeight - visibleRect.top);
        } else {
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, viewHeight);
        }

        toast.show();

        ActivityHelper.onViewLongClicked(context, view);
    }

    /**
     * Picks the selected or deselected color and applies it to both the icon and the text. Any
     * exception is logged and swallowed, leaving the previous colors in place.
     */
    public static void tintButton(Context context, TextView textView, ImageView imageView, boolean isSelected) {
        try {
            int selectedButtonColor = ContextCompat.getColor(context, R.color.button_selected);
            int deselectedButtonColor = ContextCompat.getColor(context, R.color.button_deselected);
            int buttonColor = isSelected ? selectedButtonColor : deselectedButtonColor;

            ImageTint.setTint(imageView, buttonColor);
            textView.setTextColor(buttonColor);
        } catch (Exception ex) {
            Timber.e(ex);
        }
    }
}
