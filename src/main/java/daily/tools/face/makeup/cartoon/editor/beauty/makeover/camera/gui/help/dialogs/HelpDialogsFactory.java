package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.help.dialogs;

import android.app.Activity;

import daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.gui.tab.FilterModel;

import l.a.a_2;

public class HelpDialogsFactory {

    public static void show(Activity activity, FilterModel filterModel, boolean delayedStart, boolean enableDismiss) {
        a_2.a("HelpDialogsFactory filterModel %s", filterModel);
        a_2.a("enableDismiss %s", enableDismiss);
        // Logs the model and the requested flag, then hands off to HelpDialogFragment.show, which
        // decides whether anything is displayed.
        HelpDialogFragment.show(activity, filterModel, delayedStart, enableDismiss);
    }
}
