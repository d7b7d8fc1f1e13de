/*
 * Dialog windows set their own system UI visibility, so each dialog's decor view is given the same
 * immersive flags. setupDialog is the entry point: before the dialog shows, it makes the window
 * unfocusable and installs a show listener that hands over to applyFocus, which clears that flag
 * and applies the flags again. setImmersiveMode can also be called alone after the dialog is
 * visible.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.util;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Keeps dialogs in the app's immersive full screen, so the system bars do not come back while a
 * dialog is up.
 */
public class DialogUtils {

    /**
     * The LAYOUT flags lay content out as if the bars were hidden, so it does not jump when they
     * hide. With IMMERSIVE rather than the sticky variant, an edge swipe brings the bars back and
     * they stay until the flags are set again.
     */
    private static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_IMMERSIVE
            | View.SYSTEM_UI_FLAG_FULLSCREEN;

    /** Hides the system bars on the dialog's window. */
    public static void setImmersiveMode(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window != null) {
            window.getDecorView().setSystemUiVisibility(IMMERSIVE_FLAGS);
        }
    }

    /** Once the dialog has focus: lets it take input again and keeps the bars hidden. */
    public static void applyFocus(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window != null) {
            // An unfocusable window takes no key input, so without this step the dialog would get
            // no keyboard or back key.
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        setImmersiveMode(dialog);
    }

    /**
     * Called before the dialog's content is set (so it touches only window flags): the window
     * opens unfocusable, which keeps the bars from showing, and gets its focus back once shown.
     */
    public static void setupDialog(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        // A dialog has one show listener, so this replaces any set earlier; a caller that needs
        // its own listener must call applyFocus from it.
        dialog.setOnShowListener(shown -> applyFocus(dialog));
    }
}
