/*
 * Logs the requested model and the dismiss flag at debug level, then passes every argument
 * unchanged to HelpDialogFragment.show, which decides whether and when the dialog appears.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.help.dialogs;

import android.app.Activity;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.tab.FilterModel;

import timber.log.Timber;

public class HelpDialogsFactory {

    public static void show(Activity activity, FilterModel filterModel, boolean delayedStart, boolean enableDismiss) {
        Timber.d("HelpDialogsFactory filterModel %s", filterModel);
        Timber.d("enableDismiss %s", enableDismiss);
        HelpDialogFragment.show(activity, filterModel, delayedStart, enableDismiss);
    }
}
