/*
 * Shows a title-less dialog built from dialog_no_credits on a transparent window, so only the
 * layout's own shapes are visible, and wires its close and upgrade views.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.R;

/**
 * Tells the user the free uses are spent. Upgrade closes it and asks the callback to offer the
 * upgrade; the close button only closes it.
 */
public class NoCreditsDialog extends Dialog {

    public interface UpgradeCallback {
        void onUpgrade();
    }

    public NoCreditsDialog(Activity activity, UpgradeCallback callback) {
        super(activity);
        // Window features must be requested before setContentView, so this call has to come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_no_credits);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        findViewById(R.id.iv_close).setOnClickListener(v -> dismiss());
        findViewById(R.id.btn_upgrade).setOnClickListener(v -> {
            // The dialog is dismissed before the callback runs, so anything the callback opens
            // appears after this dialog has closed. A null callback only closes the dialog.
            dismiss();
            if (callback != null) {
                callback.onUpgrade();
            }
        });
    }
}
