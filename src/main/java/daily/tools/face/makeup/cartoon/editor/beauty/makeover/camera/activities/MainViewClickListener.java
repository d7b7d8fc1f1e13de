/*
 * Click handler for a MainActivity view that runs onSaveClicked with the tapped view, then calls
 * meraAD.ADD_Chalao after it on every click.
 */
package daily.tools.face.makeup.cartoon.editor.beauty.makeover.camera.activities;

import android.view.View;

public final class MainViewClickListener implements View.OnClickListener {
   private final MainActivity activity;

   public MainViewClickListener(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      activity.onSaveClicked(view);
      activity.meraAD.ADD_Chalao();
   }
}
