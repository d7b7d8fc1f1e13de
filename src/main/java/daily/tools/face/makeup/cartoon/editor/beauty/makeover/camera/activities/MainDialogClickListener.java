/*
 * Dialog button handler for MainActivity that passes the dialog and the pressed button to
 * onLeaveConfirmed, then calls meraAD.ADD_Chalao for every button.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.activities;

import android.content.DialogInterface;

public final class MainDialogClickListener implements DialogInterface.OnClickListener {
   private final MainActivity activity;

   public MainDialogClickListener(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      activity.onLeaveConfirmed(dialog,which);
      activity.meraAD.ADD_Chalao();
   }
}
