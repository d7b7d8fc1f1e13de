/*
 * Puts a layout into a Dialog and looks up three optional views by id, binding each one found
 * once, in the constructor. The click handlers read tryNowListener and closeListener only when
 * clicked, so the setters may be called after construction. The purchase button leaves the dialog
 * open and does nothing while FaceDataStore has no panel.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

import androidx.annotation.LayoutRes;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.FaceDataStore;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.R;
import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.app.onboarding.OnboardingListener;

/**
 * A dialog showing the given layout. Whichever of these views the layout holds are bound:
 * iv_close closes it and tells the close listener the screen was skipped, btn_try_now runs the
 * try-now listener, and btn_purchase starts the yearly purchase through FaceDataStore's purchase
 * handler.
 */
public class CustomDialog extends Dialog {

    /**
     * Passed to the purchase call.
     */
    private final Activity activity;
    /**
     * Null until setTryNowListener is called; until then the try-now button only dismisses.
     */
    private View.OnClickListener tryNowListener;
    /**
     * Null until setCloseListener is called; until then the close button only dismisses.
     */
    private OnboardingListener closeListener;

    public CustomDialog(Activity activity, @LayoutRes int layoutRes) {
        this(activity, layoutRes, false);
    }

    /**
     * fullScreen selects the platform's full-screen, no-title theme; false passes 0, the default
     * dialog theme.
     */
    public CustomDialog(Activity activity, @LayoutRes int layoutRes, boolean fullScreen) {
        super(activity, fullScreen ? android.R.style.Theme_Black_NoTitleBar_Fullscreen : 0);
        this.activity = activity;
        // Must come before setContentView, since window features cannot be requested after content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutRes);
        Window window = getWindow();
        // Only the windowed variant gets a transparent window background, so the layout's own
        // shape shows instead of the default dialog frame.
        if (window != null && !fullScreen) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // findViewById returns null for ids absent from this layout, so one class serves layouts
        // with any subset of the three buttons.
        View close = findViewById(R.id.iv_close);
        if (close != null) {
            close.setOnClickListener(v -> {
                // Dismisses before notifying, so the listener runs with the dialog already closed.
                dismiss();
                if (closeListener != null) {
                    closeListener.onSkipped();
                }
            });
        }
        View tryNow = findViewById(R.id.btn_try_now);
        if (tryNow != null) {
            tryNow.setOnClickListener(v -> {
                // The try-now listener receives the clicked view after the dialog is dismissed.
                dismiss();
                if (tryNowListener != null) {
                    tryNowListener.onClick(v);
                }
            });
        }
        View purchase = findViewById(R.id.btn_purchase);
        if (purchase != null) {
            purchase.setOnClickListener(v -> {
                // The panel is read at click time, not at construction, so a panel set later is
                // still used.
                if (FaceDataStore.getInstance().panel != null) {
                    FaceDataStore.getInstance().panel.purchase(activity,
                            "daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.year.andtrial");
                }
            });
        }
    }

    /**
     * Can be set any time before the click; the latest listener wins.
     */
    public void setTryNowListener(View.OnClickListener listener) {
        this.tryNowListener = listener;
    }

    /**
     * Can be set any time before the close click; the latest listener wins.
     */
    public void setCloseListener(OnboardingListener listener) {
        this.closeListener = listener;
    }
}
