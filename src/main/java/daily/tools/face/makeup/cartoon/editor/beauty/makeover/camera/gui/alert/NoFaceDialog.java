/*
 * Builds and shows a cancelable alert with a fixed title and the msg_no_face string, whose OK
 * button dismisses it and then notifies an optional listener.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.alert;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.R;

public class NoFaceDialog {

    public static void show(Activity activity, DialogInterface.OnDismissListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(true);
        builder.setTitle("\uD83D\uDEAB\uD83E\uDDD0 Oops...");
        builder.setMessage(R.string.msg_no_face);
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            // OK dismisses and notifies only while the activity is not finishing. Back or an
            // outside touch never calls the listener, because it is attached only to the button.
            if (!activity.isFinishing()) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onDismiss(dialog);
                }
            }
        });
        builder.show();
    }
}
